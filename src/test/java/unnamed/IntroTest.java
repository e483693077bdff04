package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest {
    @Test
    public void introMenuWrapsAndOpensTheLogoScreenWhichAnyKeyLeaves() throws Exception {
        Emulator.start();
        IntroScreen intro = new IntroScreen();
        Emulator.show(intro);
        for (int entry = 1; entry <= 4; entry++) {
            assertEquals(entry, intro.screenIndex);
            Emulator.paint();
            Emulator.press(-2);
        }
        assertEquals("down wraps to the first entry", 1, intro.screenIndex);
        Emulator.press(-1);
        assertEquals("up wraps to the last entry", 4, intro.screenIndex);
        Emulator.press(-5);
        assertTrue(Emulator.screen() instanceof AboutScreen);
        Emulator.paint();
        Emulator.press(-2);
        assertTrue(Emulator.screen() instanceof IntroScreen);
    }

    @Test
    public void softKeyLabelsAreLaidOutWithTheTahomaMetrics() throws Exception {
        Emulator.start();
        IntroScreen intro = new IntroScreen();
        Emulator.show(intro);
        Emulator.paint();
        SoftKey exit = (SoftKey) intro.items.elementAt(0);
        assertTrue(exit.width > (exit.boundsWidth / 32) * 2);
        assertTrue(AppUtil.getTahomaFont().lineHeight > 0);
    }
}
