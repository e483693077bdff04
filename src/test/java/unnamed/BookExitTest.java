package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ralbebex.sdk.Ashura;

public class BookExitTest {
    @Test
    public void exitInThePageOptionsEndsTheMidlet() throws Exception {
        BookTest.openEntry(1);
        Emulator.press(-7, -1, -5);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Ashura);
    }
}
