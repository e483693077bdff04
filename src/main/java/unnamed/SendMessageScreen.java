package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SendMessageScreen extends BaseScreen implements StatusListener, ItemListener
{
	public static SendMessageScreen instance;
	public NumericField numberField = null;
	public OptionPanel messageBox = null;
	public String number;
	public BaseScreen parent = null;
	public SoftKey sendCommand = null;
	private boolean sending = false;
	private boolean singlePart = true;

	public SendMessageScreen(String number, boolean singlePart, BaseScreen parent) {
		this.parent = parent;
		setFullScreenMode(true);
		this.number = number;
		numberField = new NumericField(getWidth() / 8, 30, (getWidth() / 8) * 6, 20, this);
		// The field starts out holding "09".
		numberField.digits = "09";
		numberField.activate();
		// Position 3 is not one of the left, middle or right keys. onSelect(3) and onStatus(100,
		// true) both open the contacts picker.
		sendCommand = new SoftKey(this, 3, "مخاطبین", this);
		sendCommand.actionCode = 100;
		sendCommand.activate();
		setLeftLabel("بازگشت");
		setMiddleLabel("تایید");
		setRightLabel("پاک");
		this.singlePart = singlePart;
		if (this.singlePart) {
			numberField.setLabel("شماره مخاطب جهت ارسال پیام کوتاه:");
		}
		else {
			numberField.setLabel("شماره مخاطب جهت ارسال پیام چند رسانه ای::");
		}
		messageBox = new OptionPanel(this, this);
		activate();
	}

	public final void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		ScreenPainter.clearScreen(g);
		if (sending) {
			AppUtil.setPaletteColor(g, 10);
			g.fillRect(0, 0, getWidth(), getHeight());
			AppUtil.getDefaultFont().drawTextAligned(g, "در حال ارسال ....لطفا صبر کنید", 0, getHeight() / 2, getWidth());
			return;
		}
		// take over a number picked on the contacts screen
		if (Contacts.PickerScreen.selectedNumber != null && !Contacts.PickerScreen.selectedNumber.equals("")) {
			numberField.digits = Contacts.PickerScreen.selectedNumber;
			// Reset to "" so a picked number is copied once, and later paints do not overwrite
			// edits.
			Contacts.PickerScreen.selectedNumber = "";
		}
		super.paint(g);
	}

	/**
	 * Both callbacks clear sending and show a prompt. Prompt id 200 marks success, and onStatus
	 * only dismisses it.
	 */
	private void sendMessage() {
		String dest = numberField.digits;
		// Set before the send starts, so a callback that comes at once can clear it.
		sending = true;
		if (singlePart) {
			SmsSender.sendSms(dest, number, "", new SendCallback()
			{
				private final SendMessageScreen screen = SendMessageScreen.this;

				public void onResult(boolean success) {
					SendMessageScreen.setSending(this.screen, false);
					if (success) {
						screen.messageBox.showPrompt("پیام کوتاه با موفقیت ارسال شد", 200);
						repaintScreen();
					} else {
						screen.messageBox.showPrompt("امکان ارسال پیام وجود ندارد", 0);
						repaintScreen();
					}
				}
			});
		}
		else {
			MmsSender.sendSmsAsync(dest, number, new SendCallback()
			{
				private final SendMessageScreen screen = SendMessageScreen.this;

				public void onResult(boolean success) {
					SendMessageScreen.setSending(this.screen, false);
					if (success) {
						this.screen.messageBox.showPrompt("پیام چند رسانه ای با موفقیت ارسال شد", 200);
						SendMessageScreen.repaintScreen();
					} else {
						this.screen.messageBox.showPrompt("امکان ارسال پیام وجود ندارد", 0);
						SendMessageScreen.repaintScreen();
					}
				}
			});
		}
		// Paint now shows the waiting view until a callback calls setSending(screen, false).
		repaintScreen();
	}

	@Override
	public final boolean handleKey(int keyCode) {
		if (super.handleKey(keyCode)) {
			return true;
		}
		return false;
	}

	public final void onSelect(int option) {
		if (option == 0) {
			MainCanvas.instance.setScreen(parent);
			return;
		}
		if (option == 1) {
			sendMessage();
			return;
		}
		if (option == 3) {
			Contacts.PickerScreen.instance = new Contacts.PickerScreen(this);
			MainCanvas.instance.setScreen(Contacts.PickerScreen.instance);
		}
	}

	public final void onAction(int code) {
	}

	/**
	 * Id 200 is the success prompt, so it is only dismissed. Id 100 opens the picker, but only
	 * when success is true.
	 */
	public final void onStatus(int messageId, boolean success) {
		messageBox.close();
		if (messageId == 200) {
			return;
		}
		if ((messageId == 100) & success) {
			Contacts.PickerScreen.instance = new Contacts.PickerScreen(this);
			MainCanvas.instance.setScreen(Contacts.PickerScreen.instance);
		}
	}

	@Override
	public final void onItemFocus(Widget item) {
		// The right soft key is disabled while the contacts key has focus.
		if (item.equals(sendCommand)) {
			rightCommand.enabled = false;
		}
		else {
			rightCommand.enabled = true;
		}
	}

	/**
	 * Static setter used by the anonymous callbacks. It returns the value it stored.
	 */
	public static boolean setSending(SendMessageScreen screen, boolean value) {
		screen.sending = value;
		return value;
	}

}
