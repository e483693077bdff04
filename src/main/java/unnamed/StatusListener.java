/*
 * Receives a status code and flag. EmailComposer's implementation ignores every code.
 */
package unnamed;

public interface StatusListener {

    void onStatus(int code, boolean state);
}
