package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

/**
 * The phone's address book.
 */
public final class Contacts {

    /**
     * Lists the contacts that have a phone number, as "name number" rows. Picking one sets
     * selectedNumber and shows the parent again; the left soft key goes back without picking.
     */
    public static final class PickerScreen extends SubScreen implements ChoiceListener {
        public static PickerScreen instance;
        public static String selectedNumber = "";
        public String[] numbers;

        public PickerScreen(BaseScreen parent) {
            super(parent);
            Vector rows = new Vector();
            Vector found = new Vector();
            try {
                PIMList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
                for (Enumeration e = list.items(); e.hasMoreElements();) {
                    Contact contact = (Contact) e.nextElement();
                    if (contact.countValues(Contact.TEL) > 0) {
                        String number = contact.getString(Contact.TEL, 0);
                        rows.addElement(contact.getString(Contact.FORMATTED_NAME, 0) + " " + number);
                        found.addElement(number);
                    }
                }
                list.close();
            } catch (Exception e) {
            }
            String[] labels = new String[rows.size()];
            rows.copyInto(labels);
            numbers = new String[found.size()];
            found.copyInto(numbers);
            SimpleOptionMenu menu = new SimpleOptionMenu(labels, getWidth(), getHeight(), this, 0, this);
            // An empty address book opens no list, so nothing can be picked.
            if (numbers.length > 0) {
                menu.show();
            }
            setLeftLabel("بازگشت");
        }

        public final void paint(Graphics g) {
            ScreenPainter.clearScreen(g);
            super.paint(g);
        }

        public final void onChoice(int index, int type) {
            selectedNumber = numbers[index];
            MainCanvas.instance.setScreen(parent);
        }

        public final void onSelect(int option) {
            if (option == 0) {
                MainCanvas.instance.setScreen(parent);
            }
        }
    }
}
