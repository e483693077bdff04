/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator does not have. Its
 * contacts come from a UTF-8 text file named by the system property "contacts.file", one contact
 * a line: the name, a comma, the phone number. With the property unset the address book is empty.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM INSTANCE = new PIM();

    public static PIM getInstance() {
        return INSTANCE;
    }

    public PIMList openPIMList(int listType, int mode) throws PIMException {
        Vector items = new Vector();
        String file = System.getProperty("contacts.file");
        if (file == null) {
            return new PIMList(items);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.lastIndexOf(',');
                if (comma > 0) {
                    items.addElement(new Contact(line.substring(0, comma).trim(), line.substring(comma + 1).trim()));
                }
            }
        } catch (IOException e) {
            throw new PIMException("cannot read " + file + ": " + e.getMessage());
        }
        return new PIMList(items);
    }
}
