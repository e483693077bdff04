/*
 * Stand-in for the phone's address book (JSR-75 PIM): the address book could not be read.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
