package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.cldc.sms.Outbox;

public class MessageTest {
    private static final String ENTRY_6 = "این متن نمونه فصل 6";

    /** Entry 6's page text, options, "ارسال", then "ارسال SMS" (mode 0) or "ارسال MMS" (mode 1). */
    static FieldList.PageRangeForm openForm(int mode) throws Exception {
        BookTest.openEntry(6);
        Emulator.press(-7, -2, -2, -5);
        for (int i = 0; i < mode; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        return (FieldList.PageRangeForm) Emulator.screen();
    }

    private static SendMessageScreen sendScreen(int mode) throws Exception {
        openForm(mode);
        Emulator.press(-5, -5);
        return (SendMessageScreen) Emulator.screen();
    }

    private static Object sendTo(String rest) throws Exception {
        final int before = Outbox.sent.size();
        for (char digit : rest.toCharArray()) {
            Emulator.press(digit);
        }
        Emulator.press(-5);
        assertTrue(Emulator.await(() -> Outbox.sent.size() > before));
        return Outbox.sent.lastElement();
    }

    @Test
    public void pageRangeFormEditsChecksAndDescribesTheRange() throws Exception {
        FieldList.PageRangeForm form = openForm(0);
        FieldList fields = form.pageFields;
        assertEquals("1", fields.getValue(0));
        assertEquals("2", fields.getValue(1));
        assertTrue(form.message.startsWith("تعداد پیامکهای تشکیل دهنده این متن"));
        Emulator.paint();
        Emulator.press(50);
        assertEquals("12", fields.getValue(0));
        assertTrue("first after last", form.hasError && form.message.startsWith("شماره صفحه انتهایی"));
        Emulator.press(-8, -8, -2);
        assertEquals("an emptied field becomes 1 when left", "1", fields.getValue(0));
        assertEquals(1, fields.selectedIndex);
        Emulator.press(57);
        assertTrue("a page past the end", form.hasError && form.message.startsWith("حد اکثر تعداد صفحات"));
        Emulator.press(-8, -1, -8, 48);
        assertTrue("page 0", form.hasError && form.message.startsWith("حد اکثر تعداد صفحات"));
        Emulator.press(-8, 51, -5);
        assertNotEquals("confirm refuses the range", 0, form.alerts.state);
        form.alerts.reset();
        Emulator.press(-8, 49);
        assertTrue(form.message.startsWith("تعداد پیامکهای تشکیل دهنده این متن"));
        Emulator.press(-5);
        assertTrue("confirm opens the send menu", form.sendAction.hide());

        form = openForm(1);
        assertTrue(form.message.startsWith("طول این پیام چند رسانه ای"));
    }

    @Test
    public void sendBySmsDeliversTheRangeTextToTheTypedNumber() throws Exception {
        SendMessageScreen screen = sendScreen(0);
        assertEquals("09", screen.numberField.digits);
        assertTrue(screen.message.startsWith(ENTRY_6));
        TextMessage message = (TextMessage) sendTo("121234567");
        assertEquals("sms://+989121234567", message.getAddress());
        assertEquals(screen.message, message.getPayloadText());
        assertTrue(Emulator.await(() -> screen.messageBox.state != 0));
        assertEquals("the sent prompt", 200, screen.messageBox.choice);

        Emulator.press(-5);
        assertTrue(Emulator.await(() -> screen.messageBox.state == 0));
        int sent = Outbox.sent.size();
        screen.numberField.digits = "0";
        Emulator.press(-5);
        assertTrue("the failure prompt", Emulator.await(() -> screen.messageBox.choice == 0));
        assertNotEquals(0, screen.messageBox.state);
        assertEquals(sent, Outbox.sent.size());
    }

    @Test
    public void sendByMmsDeliversOneUtf8TextPart() throws Exception {
        SendMessageScreen screen = sendScreen(1);
        MultipartMessage message = (MultipartMessage) sendTo("351112233");
        assertEquals("mms://+989351112233", message.getAddress());
        MessagePart[] parts = message.getMessageParts();
        assertEquals(1, parts.length);
        assertEquals("text/plain", parts[0].getMIMEType());
        assertEquals(screen.message, new String(parts[0].getContent(), "UTF-8"));
        assertTrue(Emulator.await(() -> screen.messageBox.choice == 200));
    }

    @Test
    public void editAndSendDeliversTheEditedText() throws Exception {
        FieldList.PageRangeForm form = openForm(0);
        Emulator.press(-5, -2, -5);
        TextEditor.ComposeScreen compose = (TextEditor.ComposeScreen) Emulator.screen();
        String original = compose.editor.getText();
        assertTrue(original.startsWith(ENTRY_6));
        Emulator.paint();
        Emulator.press(-3, -3, 50);
        String typed = compose.editor.getText();
        assertEquals("one key types one letter", original.length() + 1, typed.length());
        assertEquals("at the cursor", original.substring(0, 2), typed.substring(0, 2));
        Emulator.press(50);
        assertEquals("a second tap replaces it", typed.length(), compose.editor.getText().length());
        assertNotEquals(typed, compose.editor.getText());
        Emulator.press(-3, 51, -8);
        String edited = compose.editor.getText();
        assertEquals(typed.length(), edited.length());
        Emulator.press(-5);
        SendMessageScreen screen = (SendMessageScreen) Emulator.screen();
        assertEquals(edited, screen.message);
        TextMessage message = (TextMessage) sendTo("121234567");
        assertEquals(edited, message.getPayloadText());

        TextEditor.ComposeScreen empty = new TextEditor.ComposeScreen("", true, form, "");
        Emulator.show(empty);
        Emulator.press(-5);
        assertSame(empty, Emulator.screen());
        assertNotEquals("the empty text prompt", 0, empty.messageBox.state);
    }

    @Test
    public void contactsPickerFillsTheNumberOrGoesBackWithout() throws Exception {
        File contacts = File.createTempFile("contacts", ".txt");
        contacts.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(contacts)) {
            out.write("Reza,09125556677\nNo number,\nSara,+989371234567\n".getBytes("UTF-8"));
        }
        System.setProperty("contacts.file", contacts.getPath());
        SendMessageScreen screen = sendScreen(0);
        Emulator.press(-2, -5);
        Contacts.PickerScreen picker = (Contacts.PickerScreen) Emulator.screen();
        assertEquals(2, picker.numbers.length);
        Emulator.paint();
        Emulator.press(-2, -5);
        assertSame(screen, Emulator.screen());
        Emulator.paint();
        assertEquals("+989371234567", screen.numberField.digits);
        Emulator.press(-5);
        assertTrue(Emulator.screen() instanceof Contacts.PickerScreen);
        Emulator.press(-6);
        assertSame(screen, Emulator.screen());
        Emulator.paint();
        assertEquals("+989371234567", screen.numberField.digits);
    }
}
