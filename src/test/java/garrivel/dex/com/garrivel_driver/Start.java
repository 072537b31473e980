package garrivel.dex.com.garrivel_driver;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the app from Splash against the back-end stand-in,
 * lets it settle and prints the screen it ended on. -Dtablet=true runs it on a large screen;
 * -Dlogin=phone:password then logs in on Login and -Droute="route name" picks that route on Home,
 * printing each screen. Surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        AppDriver app = new AppDriver().launch();
        System.out.println("\n===== " + (Helper.isTablet(app.current()) ? "tablet" : "phone") + " =====");
        System.out.println(app.report());
        String login = System.getProperty("login", "");
        if (login.contains(":")) {
            app.logIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            System.out.println(app.report());
        }
        String route = System.getProperty("route", "");
        if (!route.isEmpty()) {
            ListView routes = app.view(R.id.route_list);
            for (int i = 0; i < routes.getAdapter().getCount(); i++) {
                View row = routes.getAdapter().getView(i, null, routes);
                if (AppDriver.texts(row).contains(route)) {
                    row.findViewById(R.id.header).performClick();
                }
            }
            app.settle();
            System.out.println(app.report());
        }
        app.stop();
    }
}
