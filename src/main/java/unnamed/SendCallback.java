/*
 * EmailComposer passes one to SmsSender.sendSms and gets the send outcome as a boolean.
 */
package unnamed;

public interface SendCallback {
    void onResult(boolean success);
}
