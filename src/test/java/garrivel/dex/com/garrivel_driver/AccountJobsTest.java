/*
 * Drives the account flows end to end under Robolectric through AppDriver. Each test launches
 * Splash, types into the real fields and clicks the real buttons. It then checks the latest toast,
 * the dialog text, the current activity, the saved preferences and what the BackendServer recorded
 * or logged. setUp builds a new AppDriver for every test, which resets the app's statics and
 * starts its own server, and tearDown stops it, so no test sees another's state. Most expected
 * messages come from the label table through label(), so they follow the current
 * Constant.languageId; the reset screens' messages are compared as literal English strings.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-8, 10 and 24: language, log in, push token, terms, password reset, log out, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Created anew for each test; its server holds the data that the assertions read back.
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
        app.stop();
    }

    /**
     * Uses the same label lookup the screens use, keyed by the current Constant.languageId, so the
     * expected text still matches after a language change.
     */
    private String label(String name) {
        return Helper.getDataBaseHandlerObject(ctx).getTextForLabel(Constant.languageId, name);
    }

    /** A click whose answer comes at once (a field check), so nothing needs to settle. */
    private String press(int id) {
        // Nothing is settled here, so only a toast shown inside performClick itself is returned;
        // otherwise the text is that of an earlier toast, or null.
        app.view(id).performClick();
        return toast();
    }

    /**
     * Reads the driver straight from the server's data; the assertions use index 0 for the
     * 5550100001 login and index 1 for 5550100002.
     */
    private JSONObject driver(int index) throws Exception {
        return app.server.data().getJSONArray("drivers").getJSONObject(index);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog's message, then its one button pressed. */
    private String answerDialog() {
        // view() looks in the topmost showing dialog before the activity, so this reads the
        // dialog's message; clicking delete_layout also settles, so the app has reacted before the
        // next step.
        String text = ((TextView) app.view(R.id.header_content)).getText().toString();
        app.click(R.id.delete_layout);
        return text;
    }

    @Test
    public void logInChecksTheFieldsAndReachesHomeWithTheDriversRoutesAndName() {
        // launch settles, so by now Splash has handed over to Login.
        app.launch();
        app.type(R.id.password, "driver01");
        // With only the password filled the phone check answers; then, with the phone filled and
        // the password cleared, the password check answers, so each field is checked on its own.
        assertEquals(label("phone_require"), press(R.id.pass_verify));
        app.type(R.id.take_input, "5550100001");
        app.type(R.id.password, "");
        assertEquals(label("password_require"), press(R.id.pass_verify));
        app.logIn("5550100001", "wrong");
        assertTrue(app.current() instanceof Login);
        assertEquals(label("unauthorised"), answerDialog());
        // A rejected log-in must not go on to the VerifyDriver call.
        assertFalse(app.server.log().toString().contains("VerifyDriver"));

        app.logIn("5550100001", "driver01");
        assertTrue(app.current() instanceof Home);
        List<String> texts = app.screenTexts();
        assertTrue(texts.contains("Maria Lopez"));
        assertTrue(texts.contains("Route 1 North") && texts.contains("Route 1 South"));
        assertEquals("YES", Helper.loadSavedPreferenceString("isLoggedIn", ctx));
        assertEquals("default", Helper.loadSavedPreferenceString("password", ctx));
        assertEquals(3, Helper.getDataBaseHandlerObject(ctx).getAllRouteInfo().size());
    }

    @Test
    public void withoutNetworkLogInShowsTheNoticeAndSendsNothing() {
        app.launch();
        // The request count is taken before the network is removed, so an unchanged count proves
        // the connectivity check comes before any call.
        int calls = app.server.log().size();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.logIn("5550100001", "driver01");
        assertEquals(label("internetConnectionNet"), toast());
        assertEquals(calls, app.server.log().size());
    }

    @Test
    public void theDeviceTokenFromGcmIsStoredAndReachesVerifyDriver() throws Exception {
        app.launch();
        // The GCM registration id is read from its own preferences; the app stores it with
        // "#android" appended, and VerifyDriver passes that same value on to the driver's server
        // record.
        String registration = ctx.getSharedPreferences("GCMClientManager", Context.MODE_PRIVATE).getString("registrationId", "");
        assertFalse(registration.isEmpty());
        assertEquals(registration + "#android", Helper.loadSavedPreferenceString("deviceToken", ctx));
        app.logIn("5550100001", "driver01");
        assertEquals(registration + "#android", driver(0).getString("deviceToken"));
    }

    /** Opens the dialog, checks that it lists the server's languages, taps one and confirms. */
    private void chooseLanguage(int opener, String name) {
        // The dialog must list its title, the server's two languages, then the no and yes buttons,
        // in that order. Every laid-out row whose text equals name is clicked, and selectsubmit
        // then confirms and settles.
        app.click(opener);
        assertEquals(Arrays.asList(label("selectLanguage"), "English", "Español", label("no"), label("yes")), app.dialogTexts());
        ListView list = app.view(R.id.languageList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.languagename);
            if (row.getText().toString().equals(name)) {
                row.performClick();
            }
        }
        app.click(R.id.selectsubmit);
    }

    @Test
    public void chooseLanguageOnLoginAndOnHomeRedrawsTheLabels() {
        // Sets the screen qualifiers before launch; the assertion then checks that Helper.isTablet
        // agrees.
        AppDriver.asTablet();
        app.launch();
        assertTrue(Helper.isTablet(app.current()));
        chooseLanguage(R.id.chooseLanguage, "Español");
        // Español gives languageId 2. Switching back to English below stores 1 in the languageId
        // preference.
        assertEquals(2, Constant.languageId);
        List<String> texts = app.screenTexts();
        assertTrue(texts.toString(), texts.contains("Entrar") && texts.contains("Español"));
        app.logIn("5550100001", "driver01");
        // "Escuela" on Home shows that the choice made on Login outlives that screen.
        assertTrue(app.screenTexts().contains("Escuela"));
        chooseLanguage(R.id.changeLanguage, "English");
        texts = app.screenTexts();
        assertTrue(texts.toString(), texts.contains("School") && texts.contains("Log out") && texts.contains("English"));
        assertEquals(1, Helper.loadSavedPreferenceInteger("languageId", ctx));
    }

    @Test
    public void termsAndConditionsShowTheConfiguredContent() throws Exception {
        app.launch();
        app.click(R.id.termcondition);
        assertTrue(app.current() instanceof TermAndCondition);
        WebView web = app.view(R.id.webView);
        // The WebView must get the configuration's content unchanged through loadDataWithBaseURL.
        assertEquals(app.server.data().getJSONObject("configuration").getString("termsAndConditionsPageContent"),
                shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void resetBySmsSendsAPinAndChangesThePassword() throws Exception {
        app.launch();
        app.click(R.id.forgetpassword);
        app.click(R.id.resetSMS);
        assertEquals("Number Field is Required", press(R.id.submit));
        // Six digits, so the 10-digit check answers before any call is made.
        app.type(R.id.phoneNumber, "555010");
        assertEquals("Number should be of 10 digit", press(R.id.submit));
        app.type(R.id.phoneNumber, "5550100999");
        app.click(R.id.submit);
        assertEquals("This mobile number is not registered.", answerDialog());
        // replyToAll points Constant.BASEURL at a server that answers every call with errorCode 1,
        // so the dialog shows that reply's msg; the base URL is then pointed back at the real
        // server.
        app.replyToAll(200, "{\"errorCode\":\"1\",\"msg\":\"Try again later.\"}");
        app.click(R.id.submit);
        assertEquals("Try again later.", answerDialog());
        Constant.BASEURL = app.server.baseUrl();
        app.type(R.id.phoneNumber, "5550100002");
        app.click(R.id.submit);
        assertTrue(app.current() instanceof EnterPin);
        // The PIN is taken from the last message record the server kept, and the SMS line in its
        // log must carry the same PIN.
        List<JSONObject> sent = app.server.records("messages");
        String pin = sent.get(sent.size() - 1).getString("pin");
        assertTrue(app.server.log().toString().contains("SMS to 5550100002: your PIN to reset the password is " + pin));

        press(R.id.submit);
        // An empty PIN shows as an error on its TextInputLayout rather than as a toast.
        assertEquals(label("field_required"), ((TextInputLayout) app.view(R.id.enter_pin_layout)).getError());
        app.type(R.id.pin, pin);
        app.type(R.id.password, "short");
        app.type(R.id.renter_password, "short");
        assertEquals("Password should be minimum 6 characters.", press(R.id.submit));
        app.type(R.id.password, "newpass2");
        app.type(R.id.renter_password, "newpass3");
        assertEquals("Password and Confirm Password do not match.", press(R.id.submit));
        // A PIN certain to differ from the real one: "1111" when the real PIN is "0000", otherwise
        // "0000".
        app.type(R.id.pin, pin.equals("0000") ? "1111" : "0000");
        app.type(R.id.renter_password, "newpass2");
        app.click(R.id.submit);
        assertEquals("The PIN is not correct.", answerDialog());
        app.type(R.id.pin, pin);
        app.click(R.id.submit);
        assertEquals("Password Changed Successfully", toast());
        assertTrue(app.current() instanceof ResetPassword);
        // After success the app stays on ResetPassword, and the server holds the new password for
        // driver 1.
        assertEquals("newpass2", driver(1).getString("password"));

        app.click(R.id.back);
        // The old password is refused and the new one is accepted.
        app.logIn("5550100002", "driver02");
        assertEquals(label("unauthorised"), answerDialog());
        app.logIn("5550100002", "newpass2");
        assertTrue(app.current() instanceof Home);
    }

    @Test
    public void resetByEmailRefusesBadAddressesAndConfirmsAKnownOne() throws Exception {
        AppDriver.asTablet();
        app.launch();
        app.click(R.id.forgetpassword);
        app.click(R.id.resetEmail);
        assertEquals("Email field is required", press(R.id.submit));
        app.type(R.id.email, "maria.lopez@");
        // "maria.lopez@" has no domain, so the format check answers.
        assertEquals("Enter valid email address", press(R.id.submit));
        app.type(R.id.email, "nobody@example.com");
        app.click(R.id.submit);
        assertEquals("This email address is not registered.", answerDialog());
        // An unknown address must leave no message record.
        assertTrue(app.server.records("messages").isEmpty());
        app.type(R.id.email, "maria.lopez@example.com");
        app.click(R.id.submit);
        assertEquals(ctx.getString(R.string.password_change_via_email), answerDialog());
        assertTrue(app.current() instanceof ResetPassword);
        // The link in the message record must appear in the mail line of the server's log.
        String link = app.server.records("messages").get(0).getString("link");
        assertTrue(app.server.log().toString().contains("mail to maria.lopez@example.com: reset your password at " + link));
    }

    /**
     * Calls VerifyDriver directly with no parameters and returns the HTTP status, as a probe of
     * the stored token: 200 while it is valid, 401 once it has ended.
     */
    private int verify() throws Exception {
        return Helper.ExecuteHttpRequest("VerifyDriver", new HashMap<String, String>(), ctx).getStatusCode();
    }

    @Test
    public void logOutFromHomeReturnsToLoginAndEndsTheToken() throws Exception {
        app.launch();
        app.logIn("5550100001", "driver01");
        assertEquals(200, verify());
        app.click(R.id.logout);
        assertTrue(app.current() instanceof Login);
        // Only Login is left: Home and the screens under it were finished, not just covered.
        assertEquals(1, app.activities.size());
        assertEquals("NO", Helper.loadSavedPreferenceString("isLoggedIn", ctx));
        assertEquals(401, verify());
    }

    @Test
    public void anExpiredSessionLeadsBackToLoginToLogInAgain() throws Exception {
        AppDriver.asTablet();
        app.launch();
        app.logIn("5550100001", "driver01");
        // Once the server has ended the sessions, the next call (log out) answers with the
        // session-expired dialog. The app stays on Home until that dialog is answered, then
        // returns to Login with userToken reading "default". Logging in again gives a token that
        // VerifyDriver accepts.
        app.server.expireSessions();
        app.click(R.id.logout);
        assertTrue(app.current() instanceof Home);
        assertEquals(label("sessionexpired"), answerDialog());
        assertTrue(app.current() instanceof Login);
        assertEquals(1, app.activities.size());
        assertEquals("default", Helper.loadSavedPreferenceString("userToken", ctx));
        assertEquals(401, verify());
        app.logIn("5550100001", "driver01");
        assertTrue(app.current() instanceof Home);
        assertEquals(200, verify());
    }
}
