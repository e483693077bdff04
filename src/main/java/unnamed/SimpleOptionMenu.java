/*
 * Adds nothing to OptionMenu and passes every constructor argument straight to the base class.
 */
package unnamed;

public final class SimpleOptionMenu extends OptionMenu {

    public SimpleOptionMenu(String[] texts, int menuWidth,
            int menuHeight, ChoiceListener listener, int mode,
            BaseScreen parent) {
        super(texts, menuWidth, menuHeight, listener, mode, parent);
    }
}
