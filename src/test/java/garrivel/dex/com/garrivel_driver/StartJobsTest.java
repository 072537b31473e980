/*
 * Drives Splash through AppDriver against app.server and checks what it stores and shows. It
 * covers the configuration values saved to preferences, the language labels written to the
 * database, and the dialogs for a newer required version, a refused configuration and a missing
 * network. Each test gets a fresh AppDriver in setUp, which tearDown stops. Tests that need the
 * language tables already filled call firstRun first. firstRun also returns how many requests the
 * server has logged, so logSince can show only the requests that come after it.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import Asyntask.AppLanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: Splash's configuration and the language tables. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Its server keeps the request log that firstRun measures and logSince slices.
     */
    AppDriver app;
    Context ctx;

    @Before
    public void setUp() {
        app = new AppDriver();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, whether it passed or failed, so the driver is stopped
        // before the next test builds its own.
        app.stop();
    }

    private String label(String name) {
        // Language 1 is the set the screens are compared against: the first test expects "Log in"
        // there, while language 2 holds "Entrar".
        return Helper.getDataBaseHandlerObject(ctx).getTextForLabel(1, name);
    }

    @Test
    public void splashStoresSettingsAndLanguagesThenOpensLogin() {
        app.launch();
        assertTrue(app.current() instanceof Login);
        // These values come from the server's configuration and were saved by Splash before it
        // moved on to Login.
        assertEquals("3.02", Helper.loadSavedPreferenceString("onlineVersion", ctx));
        assertEquals(100, Helper.loadSavedPreferenceInteger("autoStartBusDistance", ctx));
        assertEquals(1, Helper.loadSavedPreferenceInteger("recordStudentDetectionFlag", ctx));
        assertEquals("Log in", label("login"));
        assertTrue(app.screenTexts().contains("Log in"));
    }

    /** Opens the app once so that the language tables are filled, then closes it. */
    private int firstRun() {
        app.launch();
        // Finishing Login and settling leaves the app closed, so the next launch starts again from
        // Splash with the language tables already stored.
        app.current().finish();
        app.settle();
        return app.server.log().size();
    }

    private String logSince(int mark) {
        // Only the requests made after the mark: with a mark of 3 and five entries, this gives the
        // last two, printed as a list so that contains can look for a method name.
        return app.server.log().subList(mark, app.server.log().size()).toString();
    }

    @Test
    public void newerServerVersionShowsTheMandatoryUpdate() throws Exception {
        int mark = firstRun();
        // A reported version above the saved 3.02 makes Splash stop at the mandatory-update
        // dialog.
        app.server.data().getJSONObject("configuration").put("androidDriverAppVersion", "3.10");
        app.launch();
        assertTrue(app.current() instanceof Splash);
        assertTrue(app.dialogTexts().contains(label("newVersionAvailable")));
        assertTrue(logSince(mark).contains("GetDriverAppConfiguration"));
        // Once the update is required, Splash does not go on to fetch the app resources.
        assertTrue(!logSince(mark).contains("GetAppResources"));
    }

    @Test
    public void aConfigurationRefusedByTheServerShowsItsMessage() throws Exception {
        firstRun();
        // Each request now gets HTTP 200 with errorCode 1, so Splash shows the server's msg text
        // and stays where it is.
        app.replyToAll(200, "{\"errorCode\":\"1\",\"msg\":\"Service paused.\"}");
        app.launch();
        assertTrue(app.current() instanceof Splash);
        assertTrue(app.dialogTexts().contains("Service paused."));
    }

    @Test
    public void withoutNetworkSplashShowsTheNoticeOnly() {
        int mark = firstRun();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Splash shows only the notice and sends nothing, so the log after
        // the mark is empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.launch();
        assertTrue(app.current() instanceof Splash);
        assertTrue(app.dialogTexts().contains(label("internetConnectionNetNew")));
        assertEquals("[]", logSince(mark));
    }

    @Test
    public void languageTablesStayWhenTheServerSendsNoRowsAndErrorsAreShown() {
        app.launch();
        // the cache date is now past the server's last change: it answers with empty arrays
        new AppLanguage(app.current(), app.current()).execute();
        app.settle();
        assertEquals("Log in", label("login"));
        assertEquals("Entrar", Helper.getDataBaseHandlerObject(ctx).getTextForLabel(2, "login"));

        // A path the server does not serve makes the language request fail, and the failure shows
        // the unknownerror label as a toast.
        Constant.BASEURL = app.server.baseUrl() + "missing/";
        new AppLanguage(app.current(), app.current()).execute();
        app.settle();
        assertEquals(label("unknownerror"), ShadowToast.getTextOfLatestToast());
    }
}
