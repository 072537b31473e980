package garrivel.dex.com.garrivel_driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the app from Splash against the back-end stand-in,
 * lets it settle and prints the screen it ended on. -Dtablet=true runs it on a large screen.
 * Surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        AppDriver app = new AppDriver().launch();
        System.out.println("\n===== " + (Helper.isTablet(app.current()) ? "tablet" : "phone") + " =====");
        System.out.println(app.report());
        app.stop();
    }
}
