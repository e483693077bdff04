package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SendMessageScreen extends BaseScreen implements StatusListener, ItemListener
{
	public static SendMessageScreen instance;
	public NumericField numberField = null;
	public OptionPanel messageBox = null;
	public String message;
	public BaseScreen parent = null;
	public SoftKey contactsKey = null;
	private boolean sending = false;
	private boolean singlePart = true;

	public SendMessageScreen(String message, boolean singlePart, BaseScreen parent) {
		this.parent = parent;
		setFullScreenMode(true);
		this.message = message;
		numberField = new NumericField(getWidth() / 8, 30, (getWidth() / 8) * 6, 20, this);
		// The field starts out holding "09".
		numberField.digits = "09";
		numberField.activate();
		// Position 3 is not one of the left, middle or right keys. onSelect(3) and onStatus(100,
		// true) both open the contacts picker.
		contactsKey = new SoftKey(this, 3, "مخاطبین", this);
		contactsKey.actionCode = 100;
		contactsKey.activate();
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
			SmsSender.sendSms(dest, message, "", new SendCallback()
			{
				public void onResult(boolean success) {
					sending = false;
					if (success) {
						messageBox.showPrompt("پیام کوتاه با موفقیت ارسال شد", 200);
						repaintScreen();
					} else {
						messageBox.showPrompt("امکان ارسال پیام وجود ندارد", 0);
						repaintScreen();
					}
				}
			});
		}
		else {
			MmsSender.sendMms(dest, message, new SendCallback()
			{
				public void onResult(boolean success) {
					sending = false;
					if (success) {
						messageBox.showPrompt("پیام چند رسانه ای با موفقیت ارسال شد", 200);
						repaintScreen();
					} else {
						messageBox.showPrompt("امکان ارسال پیام وجود ندارد", 0);
						repaintScreen();
					}
				}
			});
		}
		// Paint now shows the waiting view until a callback clears sending.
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
		if (item.equals(contactsKey)) {
			rightCommand.enabled = false;
		}
		else {
			rightCommand.enabled = true;
		}
	}

}
