package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashRunsItsStagesAndEndsInTheIntroByItself() throws Exception {
        Emulator.start();
        SplashScreen splash = (SplashScreen) Emulator.screen();
        for (int frame : new int[] {0, 5, 15, 30, 40, 60, 90, 110, 150, 200, 250}) {
            splash.frame = frame;
            Emulator.paint();
        }
        splash.frame = 298;
        for (int i = 0; i < 40 && !(Emulator.screen() instanceof IntroScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(Emulator.screen() instanceof IntroScreen);
        int frame = splash.frame;
        Thread.sleep(300);
        assertEquals("the splash timer stops", frame, splash.frame);

        Emulator.show(new SplashScreen());
        Emulator.press(50);
        assertTrue("any key skips the splash", Emulator.screen() instanceof IntroScreen);
    }

}
