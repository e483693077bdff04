/*
 * Stand-in for the phone's address book (JSR-75 PIM): an opened list of contacts, see PIM.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class PIMList {
    private final Vector items;

    PIMList(Vector items) {
        this.items = items;
    }

    public Enumeration items() {
        return items.elements();
    }

    public void close() {
    }
}
