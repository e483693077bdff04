package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ralbebex.sdk.Ashura;

public class ExitTest {
    @Test
    public void leftSoftKeyOnTheIntroEndsTheMidlet() throws Exception {
        Emulator.start();
        Emulator.show(new IntroScreen());
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Ashura);
        Emulator.press(-6);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Ashura);
    }
}
