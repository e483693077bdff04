/*
 * Stand-in for the phone's address book (JSR-75 PIM): one contact with a name and one number.
 */
package javax.microedition.pim;

public class Contact {
    public static final int FORMATTED_NAME = 105;
    public static final int TEL = 115;

    private final String name;
    private final String number;

    Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public int countValues(int field) {
        return getString(field, 0).length() > 0 ? 1 : 0;
    }

    public String getString(int field, int index) {
        return field == TEL ? number : field == FORMATTED_NAME ? name : "";
    }
}
