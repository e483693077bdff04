/*
 * Receives a menu choice. OptionMenu passes its cursor and its mode.
 */
package unnamed;

public interface ChoiceListener {

    public void onChoice(int index, int type);
}
