/*
 * MIDlet entry point. On start it stores itself in AppUtil, shows the shared MainCanvas and puts a
 * SplashScreen on it. Pause and destroy do nothing.
 */
package ralbebex.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppUtil;
import unnamed.MainCanvas;
import unnamed.SplashScreen;

public class Ashura extends MIDlet {

    public void startApp() {
        AppUtil.midlet = this;
        Display.getDisplay(this).setCurrent(MainCanvas.instance);
        MainCanvas.instance.setScreen(new SplashScreen());
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
