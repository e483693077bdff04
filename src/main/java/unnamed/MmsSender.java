package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public final class MmsSender
{
	/**
	 * Shared across sends and reset at the start of each run.
	 */
	public static boolean sent = true;

	/**
	 * Returns true once the thread has started. The result reaches the callback on the sending
	 * thread.
	 */
	public static boolean sendMms(final String number, final String message, final SendCallback resultCallback) {
		try {
			final String address = number;
			final String formatted = formatMessage(message);
			Thread sendThread = new Thread(new Runnable() {
				public final void run() {
					try {
						sent = true;
						String addressPart = address;
						// A number shorter than 2 characters throws here. The exception is caught
						// below and reported as failure.
						String prefix = addressPart.substring(0, 2);
						if (prefix.equals("00")) {
							addressPart = "+" + addressPart.substring(2, addressPart.length());
						}
						String dest;
						// numbers without a country code are treated as Iranian (+98)
						if (addressPart.indexOf('+') == -1) {
							if (addressPart.substring(0, 1).equals("0")) {
								addressPart = addressPart.substring(1, addressPart.length());
							}
							dest = "mms://+98" + addressPart;
						} else {
							dest = "mms://" + addressPart;
						}
						MessageConnection messageConnection = null;
						try {
							messageConnection = (MessageConnection) Connector.open(dest);
							try {
								MultipartMessage multipartMessage = (MultipartMessage) messageConnection.newMessage("multipart");
								MessagePart part = MmsSender.buildTextPart(formatted);
								// A null part means encoding failed.
								if (part == null) {
									sent = false;
									return;
								}
								multipartMessage.addMessagePart(part);
								messageConnection.send(multipartMessage);
								sent = true;
							} finally {
								try {
									if (messageConnection != null) {
										messageConnection.close();
									}
								} catch (Exception ex) {
								}
							}
						} catch (Exception e) {
							sent = false;
						}
					} catch (Exception e) {
						sent = false;
					}
					resultCallback.onResult(sent);
				}
			});
			sendThread.start();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns {text, flag, flag}. Empty text gives "1","1", more than 10240 characters gives
	 * "1","0", and anything else gives "0","0" with the length.
	 */
	public static String[] describeMessage(byte[] bytes) {
		byte[] filteredBytes = ArabicTextRenderer.filterGlyphCodes(bytes);
		String text = AppUtil.getDefaultFont().decodeBytes(filteredBytes);
		int length = text.length();
		if (length == 0) {
			return new String[] { "متنی جهت ارسال مشخص نشده", "1", "1" };
		}
		if (length > 10240) {
			return new String[] { "بعلت محدودیتهای مخابراتی امکان عدم ارسال صحیح پیام چند رسانه ای وجود دارد", "1", "0" };
		}
		String returnString = "طول این پیام چند رسانه ای  " + length + " بایت است";
		return new String[] { returnString, "0", "0" };
	}

	/**
	 * Returns null if UTF-8 encoding or part creation throws.
	 */
	public static MessagePart buildTextPart(String text) {
		MessagePart part = null;
		try {
			String encoding = "UTF-8";
			byte[] array = text.getBytes(encoding);
			part = new MessagePart(array, 0, array.length, "text/plain", "id0", "Comment", encoding);
		} catch (Exception e) {
		}
		return part;
	}

	private static String formatMessage(String message) {
		return message;
	}
}
