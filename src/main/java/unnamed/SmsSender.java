package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends text messages on a background thread, reporting the outcome to a {@link SendCallback},
 * and describes how many SMS segments a text needs.
 */
public final class SmsSender {

    /**
     * Returns true once the thread starts; the send outcome arrives only through callback. A null
     * port fails before that point and returns false.
     */
    public static boolean sendSms(String number, String message, String port, SendCallback callback) {
        try {

            final String phone = number;
            // A port not starting with a colon gets one, so 5000 becomes :5000; an empty port
            // stays empty and adds nothing to the address.
            final String portSuffix = (!port.equals("") && !port.substring(0, 1).equals(":")) ? ":" + port : port;
            final SendCallback callbackCopy = callback;
            final String messageText = formatMessage(message);

            Thread senderThread = new Thread(new Runnable() {

                private final String address = phone;
                private final String suffix = portSuffix;
                private final String text = messageText;
                private final SendCallback callback = callbackCopy;

                public final void run() {
                    boolean sent = true;
                    try {
                        MessageConnection smsConnection = null;
                        String recipient = address;
                        // A leading 00 becomes +, so 0012345 becomes +12345; a number shorter than
                        // two characters throws here, which the outer catch turns into a false
                        // result.
                        if (recipient.substring(0, 2).equals("00")) {
                            recipient = "+" + recipient.substring(2, recipient.length());
                        }
                        String destination;

                        // Numbers without an international prefix are sent with +98.
                        if (recipient.indexOf('+') == -1) {
                            if (recipient.substring(0, 1).equals("0")) {
                                recipient = recipient.substring(1, recipient.length());
                            }
                            destination = "sms://+98" + recipient + suffix;
                        } else {
                            destination = "sms://" + recipient + suffix;
                        }
                        try {
                            smsConnection = (MessageConnection) Connector.open(destination);
                            TextMessage message = (TextMessage) smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
                            message.setAddress(destination);
                            message.setPayloadText(text);
                            smsConnection.send(message);
                        } finally {
                            // Closing in finally releases the connection even when sending throws;
                            // the exception still reaches the catch below.
                            if (smsConnection != null) {
                                smsConnection.close();
                            }
                        }
                    } catch (Exception e) {
                        sent = false;
                    }
                    // The callback runs once per started thread, on that thread.
                    callback.onResult(sent);
                }
            });
            senderThread.start();
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Returns the text unchanged.
     */
    private static String formatMessage(String message) {
        return message;
    }
    
     /**
      * Decodes the filtered bytes with the default font and counts characters. The result holds
      * the message, then two flags: 1 and 1 for empty text, 1 and 0 above 350 characters (more
      * than five segments, as 351 gives 6), otherwise 0 and 0.
      */
     public static String[] splitMessage(byte[] arabicText) {

            byte[] textBytes = ArabicTextRenderer.filterGlyphCodes(arabicText);
            String body = AppUtil.getDefaultFont().decodeBytes(textBytes);
            int textLength = body.length();

            // Segments of 70 characters each.
            int smsCount = (textLength - 1) / 70 + 1;
            
            // smsCount is (textLength - 1) / 70 + 1, so 70 characters give 1 segment, 71 give 2 and
            // 140 give 2.
            if (textLength == 0) {
                return new String[]{"طول پیام ارسالی صفر است", "1", "1"};
            } else if (textLength > 350) {
                return new String[]{
                        "تعداد پیامکهای تشکیل دهنده این متن " + smsCount + " پیامک است " + "\n" + "بعلت محدودیتهای مخابراتی امکان عدم ارسال کامل پیام وجود دارد",
                        "1", "0"};
            } else {
                return new String[]{"تعداد پیامکهای تشکیل دهنده این متن " + smsCount + " پیامک است ", "0", "0"};
            }
    }

}
