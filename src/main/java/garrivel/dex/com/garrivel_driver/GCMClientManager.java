package garrivel.dex.com.garrivel_driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets this install's push registration id for the project number. The id is kept in this class's
 * own preferences, so only the first call registers; later calls answer at once from them.
 */
public class GCMClientManager {

    private static final String TAG = "GCMClientManager";
    private static final String PROPERTY_REG_ID = "registrationId";
    private Context context;
    private String projectNumber;

    /**
     * Both methods are called on the main thread. isNewRegistration is true only when the id was
     * just registered rather than read back from preferences.
     */
    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, "Registration failed: " + ex);
        }
    }

    public GCMClientManager(Context context, String projectNumber) {
        this.context = context;
        this.projectNumber = projectNumber;
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        String registrationId = getPreferences().getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            registerInBackground(handler);
        } else {
            handler.onSuccess(registrationId, false);
        }
    }

    /**
     * register blocks, so it runs off the main thread; the handler is called from onPostExecute.
     */
    private void registerInBackground(final RegistrationCompletedHandler handler) {
        new AsyncTask<Void, Void, String>() {
            String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    String registrationId = GoogleCloudMessaging.getInstance(context).register(projectNumber);
                    getPreferences().edit().putString(PROPERTY_REG_ID, registrationId).commit();
                    return registrationId;
                } catch (IOException e) {
                    error = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                if (registrationId != null) {
                    handler.onSuccess(registrationId, true);
                } else {
                    handler.onFailure(error);
                }
            }
        }.execute();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }
}
