package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsOnTheSplashAndAKeyLeadsToTheIntro() throws Exception {
        Emulator.start();
        assertTrue(Emulator.screen() instanceof SplashScreen2);
        Emulator.press(-5);
        assertTrue(Emulator.screen() instanceof IntroScreen);
    }
}
