package garrivel.dex.com.garrivel_driver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android would under Robolectric: starts the back-end stand-in, points
 * Constant.BASEURL at it, launches Splash and then every activity and service the app starts,
 * finishing those the app finishes, while the main looper and the background work run.
 */
public class AppDriver {
    public final BackendServer server;
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    final List<Intent> otherIntents = new ArrayList<>();

    final TimeZone zone = TimeZone.getDefault();
    final List<HttpServer> fixedReplies = new ArrayList<>();

    public AppDriver() {
        freshProcess();
        localTime(12);
        if (Boolean.getBoolean("tablet")) {
            asTablet();
        }
        server = BackendServer.start(0);
        Constant.BASEURL = server.baseUrl();
        // an installed app is signed; Robolectric's package has no signature of its own
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("00")};
    }

    /** Robolectric keeps one class loader for all tests: put back the statics that a new app
     * process would start with. */
    static void freshProcess() {
        try {
            for (String name : new String[]{"sInstance", "db"}) {
                java.lang.reflect.Field f = DatabaseHandler.class.getDeclaredField(name);
                f.setAccessible(true);
                if (f.get(null) instanceof java.io.Closeable) {
                    ((java.io.Closeable) f.get(null)).close();
                }
                f.set(null, null);
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Constant.opendActivity.clear();
        Constant.languageId = 1;
        // screens left open by an earlier run and the last fix are gone in a new process
        PushLocation.lastUploadedLocation = null;
        PushLocation.marker = null;
        AppData.isSelectedRouteMocked = false;
        Home.isHomeVisible = KidStop.isActivityRunning = StopStudent.isStopStudentRunning = false;
        OnBoardStatus.isOnBoardStatus = MobileMap.isMobileMapIsRunning = false;
    }

    /** A large landscape screen, so that Helper.isTablet answers true. */
    public static void asTablet() {
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-large-land");
    }

    public void stop() {
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        server.stop();
        for (HttpServer fixed : fixedReplies) {
            fixed.stop(0);
        }
        TimeZone.setDefault(zone);
    }

    /** Points Constant.BASEURL at a server that answers every call with this status and body. */
    public void replyToAll(final int status, String body) throws java.io.IOException {
        final byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        HttpServer fixed = HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", ex -> {
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fixed.start();
        fixedReplies.add(fixed);
        Constant.BASEURL = "http://" + fixed.getAddress().getHostString() + ":" + fixed.getAddress().getPort() + "/";
    }

    /** The local time of day becomes hour:00:00 now (the routes' shift windows read it), so that
     * runs do not depend on when they happen. */
    static void localTime(int hour) {
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3600000L - System.currentTimeMillis() % 86400000L), "test"));
    }

    public AppDriver launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
    }

    public AppDriver launch(Intent intent) {
        open(intent);
        settle();
        return this;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Lets the app run until nothing changes for a while: started activities and services are
     * brought up, finished ones are taken down, the clock advances in small steps. */
    public void settle() {
        int quiet = 0;
        for (int step = 0; step < 600 && quiet < 25; step++) {
            int dialogs = ShadowDialog.getShownDialogs().size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = follow() || dialogs != ShadowDialog.getShownDialogs().size();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // a background task still running (a call to the back-end) is not quiet either
            boolean working = ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            quiet = changed || working || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    @SuppressWarnings("unchecked")
    private boolean follow() {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        boolean changed = false;
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            changed = true;
            if (intent.getComponent() == null) {
                otherIntents.add(intent);
            } else {
                open(intent);
            }
        }
        while ((intent = app.getNextStartedService()) != null) {
            changed = true;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            try {
                if (s == null) {
                    s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, s);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            s.withIntent(intent).startCommand(0, 0);
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
            if (s != null) {
                changed = true;
                s.destroy();
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get().isFinishing()) {
                changed = true;
                activities.remove(i);
                c.pause().stop().destroy();
                if (i == activities.size() && i > 0) {
                    activities.get(i - 1).restart().resume();
                }
            }
        }
        return changed;
    }

    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> s = services.get(type.getName());
        return s == null ? null : s.get();
    }

    /** Answers the last request for a result with this action the way the app that handles it
     * would (e.g. the speech engine's voice-data check), then settles. */
    public void answer(String action, int resultCode) {
        for (int i = otherIntents.size() - 1; i >= 0; i--) {
            if (action.equals(otherIntents.get(i).getAction())) {
                shadowOf(current()).receiveResult(otherIntents.remove(i), resultCode, null);
                break;
            }
        }
        settle();
    }

    /** The dialog shown last that is still showing, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public <T extends View> T view(int id) {
        Dialog d = dialog();
        View v = d == null ? null : d.findViewById(id);
        return (T) (v != null ? v : current().findViewById(id));
    }

    public void click(int id) {
        view(id).performClick();
        settle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Logs in through Login's own fields and button. */
    public void logIn(String phone, String password) {
        type(R.id.take_input, phone);
        type(R.id.password, password);
        click(R.id.pass_verify);
    }

    /** Texts of the shown views of a tree, hints of empty fields in brackets. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                out.add(t.getText().toString());
            } else if (t.getHint() != null && t.getHint().length() > 0) {
                out.add("[" + t.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public List<String> screenTexts() {
        return texts(current().getWindow().getDecorView());
    }

    public List<String> dialogTexts() {
        Dialog d = dialog();
        return d == null ? new ArrayList<String>() : texts(d.getWindow().getDecorView());
    }

    /** What the start command prints: the activity, its texts, the dialog's texts. */
    public String report() {
        StringBuilder sb = new StringBuilder();
        sb.append("Activity: ").append(current() == null ? "none" : current().getClass().getSimpleName()).append('\n');
        if (current() != null) {
            for (String t : screenTexts()) {
                sb.append("  ").append(t).append('\n');
            }
        }
        if (dialog() != null) {
            sb.append("Dialog:\n");
            for (String t : dialogTexts()) {
                sb.append("  ").append(t).append('\n');
            }
        }
        return sb.toString();
    }
}
