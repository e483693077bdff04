package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.wireless.messaging.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Outbox;

import com.sun.net.httpserver.HttpServer;

import mailcenter.MailCenter;

public class EmailTest {
    private static HttpServer mailCenter;

    @BeforeClass
    public static void startMailCenter() throws Exception {
        mailCenter = MailCenter.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mailCenter.getAddress().getPort()));
    }

    @AfterClass
    public static void stopMailCenter() {
        mailCenter.stop(0);
    }

    /** Entry 6's page text, options, "ارسال", "ارسال Email". */
    private static EmailComposer openComposer() throws Exception {
        BookTest.openEntry(6);
        Emulator.press(-7, -2, -2, -5, -2, -2, -5);
        EmailComposer composer = (EmailComposer) Emulator.screen();
        Emulator.paint();
        return composer;
    }

    private static String prompt(EmailComposer composer) {
        return AppUtil.getDefaultFont().decodeBytes(composer.notifier.textBytes);
    }

    /** Types an address (a, d, @, g, ., t) and a one-letter name, then confirms. */
    private static EmailComposer filledIn() throws Exception {
        EmailComposer composer = openComposer();
        Emulator.press(50, 51, 49, 52, 49, 49, 56, -2, 50, -5);
        return composer;
    }

    private static String code(EmailComposer composer) {
        return pad(composer.codeC) + pad(composer.codeD) + pad(composer.codeA) + pad(composer.codeB);
    }

    private static String pad(int code) {
        String text = String.valueOf(code);
        while (text.length() < 6) {
            text = "0" + text;
        }
        return text;
    }

    @Test
    public void addressTypesLatinByMultiTapAndTheSenderPersian() throws Exception {
        EmailComposer composer = openComposer();
        TextEntry.EntryField address = composer.addressField;
        assertEquals(1, address.textEntry.mode);
        Emulator.press(50);
        assertEquals("A", address.getEnteredText());
        Emulator.press(50);
        assertEquals("a second press replaces the letter", "B", address.getEnteredText());
        Thread.sleep(2100);
        Emulator.press(50);
        assertEquals("idle commits it", "Ba", address.getEnteredText());
        Emulator.press(-8);
        assertEquals("B", address.getEnteredText());
        Emulator.press(50);
        assertEquals("after a delete the key types anew", "Ba", address.getEnteredText());
        Emulator.press(-8);
        Emulator.press(42);
        assertEquals("* changes the mode", 2, address.textEntry.mode);
        Emulator.press(42);
        assertEquals("and skips the Persian letters", 1, address.textEntry.mode);
        Emulator.press(-2, 50);
        assertEquals(0, composer.senderField.textEntry.mode);
        assertEquals("ب", composer.senderField.getEnteredText());
        assertEquals("B", address.getEnteredText());
    }

    @Test
    public void emptyOrMalformedAddressesAreRefused() throws Exception {
        EmailComposer composer = openComposer();
        int sent = MailCenter.received.size();
        Emulator.press(-5);
        assertEquals("وارد کردن آدرس پست الکترونیکی گیرنده الزامی است", prompt(composer));
        composer.notifier.reset();
        Emulator.press(49, 50, -5, -5);
        assertTrue(composer.addressField.getEnteredText().startsWith("@"));
        assertEquals("آدرس وارد شده معتبر نمیباشد", prompt(composer));
        composer.notifier.reset();
        composer.addressField.textEntry.buffer = AppUtil.getDefaultFont().encodeText("a:b@c");
        composer.addressField.textEntry.length = 5;
        Emulator.press(-5, -2, -5);
        assertEquals("آدرس وارد شده معتبر نمیباشد", prompt(composer));
        assertEquals(sent, MailCenter.received.size());
    }

    @Test
    public void gprsSendsTheMailToTheMailCenterOrTellsItFailed() throws Exception {
        EmailComposer composer = filledIn();
        int before = MailCenter.received.size();
        Emulator.press(-5);
        assertTrue(Emulator.await(() -> composer.notifier.choice == 200));
        assertEquals(before + 1, MailCenter.received.size());
        Map mail = (Map) MailCenter.received.lastElement();
        assertEquals("Ad@g.t", mail.get("to"));
        assertEquals(composer.addressField.getEnteredText(), mail.get("to"));
        assertEquals(code(composer), mail.get("wtsend"));
        assertEquals("ب", mail.get("Sendername"));

        EmailComposer named = filledIn();
        named.addressField.textEntry.buffer = AppUtil.getDefaultFont().encodeText("a&b@g.t");
        named.addressField.textEntry.length = 7;
        named.senderField.textEntry.buffer = AppUtil.getDefaultFont().encodeText("ب پ");
        named.senderField.textEntry.length = 3;
        Emulator.press(-5);
        assertTrue(Emulator.await(() -> MailCenter.received.size() == before + 2));
        mail = (Map) MailCenter.received.lastElement();
        assertEquals("a&b@g.t", mail.get("to"));
        assertEquals("ب پ", mail.get("Sendername"));

        HttpServer stopped = mailCenter;
        mailCenter = MailCenter.start(0);
        stopped.stop(0);
        EmailComposer again = filledIn();
        again.notifier.choice = -1;
        Emulator.press(-5);
        assertTrue("the failure prompt", Emulator.await(() -> again.notifier.choice == 0));
        assertEquals(before + 2, MailCenter.received.size());
    }

    @Test
    public void smsSendsTheMailToTheServiceNumber() throws Exception {
        EmailComposer composer = filledIn();
        int before = Outbox.sent.size();
        Emulator.press(-2, -5);
        assertTrue(Emulator.await(() -> Outbox.sent.size() > before));
        TextMessage message = (TextMessage) Outbox.sent.lastElement();
        assertEquals("sms://+983000000000", message.getAddress());
        assertEquals("Em:G41:Ad@g.t:" + code(composer) + "::ب", message.getPayloadText());
        assertTrue(Emulator.await(() -> composer.notifier.choice == 200));
        Emulator.press(-5);
        assertTrue(Emulator.await(() -> composer.notifier.state == 0));
        Emulator.press(-6);
        assertSame(BookPageScreen.current, Emulator.screen());
    }
}
