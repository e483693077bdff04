/*
 * Runnable that EmailComposer.sendViaHttp starts on a new thread. It opens the URL as an HTTP
 * connection and reads nothing, then shows a success or failure prompt on the composer's notifier
 * and repaints it.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class SendRequest implements Runnable {

    public String url;
    private final EmailComposer owner;

    public SendRequest(EmailComposer owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public final void run() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(this.url);
            // The response body is not read. Reaching the next line counts as sent.
            connection.openInputStream().close();
            this.owner.notifier.showPrompt("پست الکترونیکی با موفقیت ارسال شد", 200);
            owner.repaint();
            return;
        } catch (Exception e) {
            this.owner.notifier.showPrompt("امکان ارسال پست الکترونیکی وجود ندارد", 0);
            owner.repaint();
            return;
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
    }
}
