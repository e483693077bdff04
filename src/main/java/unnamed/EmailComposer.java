/*
 * Screen where the user types a recipient address and a sender name, confirms, then picks GPRS or
 * SMS from a popup menu. onSelect opens that menu, and the menu calls onChoice back. onChoice
 * checks the address and hands off to sendViaHttp or sendEmail. Both build one code string from
 * the four padded code fields and report the outcome through the notifier panel. While an SMS is
 * pending, the sending flag replaces the form with a waiting message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmailComposer extends BaseScreen implements Refreshable, StatusListener, ChoiceListener, ScreenTag {

    public static EmailComposer current;
    public SimpleOptionMenu optionMenu;
    public OptionPanel notifier;
    /**
     * Four numbers sent with each email, joined in the order C, D, A, B after padding.
     */
    public int codeA = 0;
    public int codeB = 0;
    public int codeC = 0;
    public int codeD = 0;
    public TextEntry.EntryField senderField;
    public TextEntry.EntryField addressField;
    public BaseScreen parent;
    /**
     * Set while an SMS send is pending, so paint shows the waiting text instead of the fields. The
     * HTTP path never sets it.
     */
    private boolean sending = false;

    public EmailComposer(BaseScreen parent) {
        this.parent = parent;
        setFullScreenMode(true);
        setLeftLabel("بازگشت");
        setMiddleLabel("تایید");
        setRightLabel("پاک");
        this.addressField = new TextEntry.EntryField(this);
        // Both fields span the middle three quarters of the width. On a 240 px screen, x is 30 and
        // the width is 180.
        this.addressField.setBounds(getWidth() / 8, 40, (getWidth() / 8) * 6, 25);
        this.addressField.setEditorMode(1);
        this.addressField.title = "آدرس پست الکترونیکی گیرنده:";
        this.addressField.setLetterSkip(true);
        this.addressField.activate();

        this.senderField = new TextEntry.EntryField(this);
        this.senderField.setBounds(getWidth() / 8, 100, (getWidth() / 8) * 6, 25);
        this.senderField.title = "نام فرستنده:";
        this.senderField.activate();

        // Created with no items, so it stays hidden until onSelect gives it the two send options.
        this.optionMenu = new SimpleOptionMenu(null, getWidth(), getHeight(), this, 1, this);
        this.notifier = new OptionPanel(this, this);
        this.activate();
    }

    public final void paint(Graphics g) {
        ScreenPainter.clearScreen(g);
        if (this.sending) {
            AppUtil.setPaletteColor(g, 10);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            AppUtil.getDefaultFont().drawTextAligned(g, "در حال ارسال پست الکترونیکی از طریق پیام کوتاه", 0, this.getHeight() / 2, this.getWidth());
            return;
        }
        super.paint(g);
    }

    public final boolean handleKey(int keyCode) {
        // While the send menu is open it takes the keys, before up and down move the fields' focus.
        if (this.optionMenu.onKey(keyCode)) {
            return true;
        }
        if (super.handleKey(keyCode)) {
            return true;
        }
        return false;
    }

    public final void refresh() {
    }

    /**
     * Rejects an address that starts with '@' or that contains ':'. Any other text passes,
     * including one with no '@'. Excluding ':' keeps the address, which is not escaped, from
     * breaking the ':'-separated SMS body.
     */
    private boolean isAddressValid() {
        String address = AppUtil.getDefaultFont().decodeBytes(this.addressField.textEntry.getBuffer());
        if (address.indexOf("@") == 0) {
            return false;
        }
        if (address.indexOf(":") != -1) {
            return false;
        }
        return true;
    }

    // Doubles every ':' so the text can sit inside the ':'-separated message
    private static String escapeColons(String text) {
        // For example, "a:b" becomes "a::b".
        String returnText = "";
        for (int j = 0; j < text.length(); j++) {
            if (text.charAt(j) == ':') {
                returnText = returnText + ':' + ':';
            } else {
                returnText = returnText + text.charAt(j);
            }
        }
        return returnText;
    }

    private void sendEmail() {
        try {
            final String sender = escapeColons(AppUtil.getDefaultFont().decodeBytes(this.senderField.textEntry.getBuffer()));
            final String receiver = AppUtil.getDefaultFont().decodeBytes(this.addressField.textEntry.getBuffer());

            // With codeC 42, codeD 7, codeA 0 and codeB 123456 this gives
            // 000042000007000000123456.
            final String code = padTo6(this.codeC) + padTo6(this.codeD) + padTo6(this.codeA) + padTo6(this.codeB);
            // Set before the send so repaints show the waiting text. The callback or the catch
            // below clears it again.
            sending = true;
            // Body layout: "Em:G<appId>:<receiver>:<code>::<sender>", with an empty field
            // between the code and the sender.
            SmsSender.sendSms(AppUtil.serviceNumber,
                    "Em:G" + AppUtil.appId + ":" + receiver + ":" + code + ":" + ":" + sender,
                    "",
                    new SendCallback() {
                        // Clears the flag before prompting, so the following repaint shows the
                        // form under the prompt.
                        public final void onResult(boolean success) {
                            sending = false;
                            if (success) {
                                EmailComposer.this.notifier.showPrompt("پست الکترونیکی با موفقیت ارسال شد", 200);
                                EmailComposer.this.repaintScreen();
                            } else {
                                EmailComposer.this.notifier.showPrompt("امکان ارسال پست الکترونیکی وجود ندارد", 0);
                                EmailComposer.this.repaintScreen();
                            }
                        }
                    });
        } catch (Exception e) {
            sending = false;
            this.notifier.showPrompt("امکان ارسال پست الکترونیکی وجود ندارد", 0);
            this.repaintScreen();
            return;
        }
        return;
    }

    private static String padTo6(int val) {
        String text = String.valueOf(val);
        // Pads on the left only: 5 becomes 000005, while 1234567 stays seven digits and is not
        // cut.
        while (text.length() < 6) {
            text = "0" + text;
        }
        return text;
    }

    /**
     * Percent-encodes the UTF-8 bytes of a query value; Latin letters, digits and - _ . ~ stay.
     */
    private static String encodeParameter(String text) throws java.io.UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255, so c >> 4 and c & 15 each pick one
            // hex digit. Byte 0xD8 becomes %D8 and a space becomes %20.
            char c = (char) (bytes[i] & 0xFF);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.~".indexOf(c) != -1) {
                result.append(c);
            } else {
                result.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return result.toString();
    }

    /**
     * Builds a GET URL from the entered fields, their values percent-encoded. The final sender
     * parameter is always sent empty.
     */
    private void sendViaHttp() {
        // The GET runs on its own thread, so the request does not hold up the caller, and
        // SendRequest shows the result prompt. Each value is percent-encoded, so '@' in the
        // address goes out as %40.
        try {
            final String sender = encodeParameter(
                    AppUtil.getDefaultFont().decodeBytes(
                    this.senderField.textEntry.getBuffer()));
            final String receiver = encodeParameter(AppUtil.getDefaultFont().decodeBytes(
                    this.addressField.textEntry.getBuffer()));


            // Same code layout as the SMS body.
            final String code = padTo6(this.codeC) + padTo6(this.codeD)
                    + padTo6(this.codeA) + padTo6(this.codeB);


            (new Thread(new SendRequest(this,
                    AppUtil.websiteUrl
                    + "Mailcenter.aspx"
                    + "?" + "appid=" + AppUtil.appId
                    + "&" + "to=" + receiver
                    + "&" + "wtsend=" + code
                    + "&" + "Sendername=" + sender
                    + "&" + "sender="))).start();
        } catch (Exception e) {
            // Reached before any thread starts, for example when UTF-8 encoding fails.
            this.notifier.showPrompt("امکان ارسال پست الکترونیکی وجود ندارد", 0);
            this.repaintScreen();
            return;
        }
    }

    /**
     * Changes nothing for any status: 200 returns early and every other code reaches the same
     * empty end.
     */
    public final void onStatus(int statusType, boolean value) {
        if (statusType == 200) {
            return;
        }
    }

    /**
     * Called by the option menu. The selection is its cursor, 0 for GPRS and 1 for SMS as listed
     * in onSelect. The address is checked before either path runs.
     */
    public final void onChoice(int selection, int parentIndex) {

        if (!this.isAddressValid()) {
            this.notifier.showPrompt("آدرس وارد شده معتبر نمیباشد", 0);
            this.repaintScreen();
            return;
        }
        if (selection == 0) {
            sendViaHttp();
            return;
        }

        sendEmail();
    }

    /**
     * Index 0 returns to the parent screen and 1 opens the send menu. Other indices do nothing
     * here.
     */
    public final void onSelect(int index) {
        if (index == 0) {
            MainCanvas.instance.setScreen(this.parent);
            return;
        }
        if (index == 1) {
            // Only an empty address is caught here. The format check waits until a send option is
            // chosen.
            if (!this.addressField.getEnteredText().equals("")) {
                final String[] items = {
                    "ارسال از طریق GPRS",
                    "ارسال از طریق SMS"
                };
                // Mode 0 comes back to onChoice as its second argument.
                this.optionMenu.setItems(items, 0);
                this.repaintScreen();
                return;
            } else {
                this.notifier.showPrompt("وارد کردن آدرس پست الکترونیکی گیرنده الزامی است", 0);
                this.repaintScreen();
                return;
            }
        }
    }
}
