/*
 * Wraps the platform TextToSpeech engine. The constructor starts the ACTION_CHECK_TTS_DATA check
 * with request code MY_DATA_CHECK_CODE, so the context passed in must be an Activity. onInit, the
 * engine's init callback, sets the language to Dutch (Netherlands), falling back to US English, or
 * shows a localized "ttsFailed" alert on error. speakWords then queues text followed by a silent
 * pause.
 */
package garrivel.dex.com.garrivel_driver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class Speak implements TextToSpeech.OnInitListener{

    TextToSpeech myTTS;
    Context ctx;
    DatabaseHandler databaseHandler;
    public int MY_DATA_CHECK_CODE = 0;
    Activity activity;
    public Speak(Context context) {
        this.ctx = context;
        activity = (Activity) context;
        databaseHandler = Helper.getDataBaseHandlerObject(context);
        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        activity.startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
    }


    @Override
    public void onInit(final int initStatus) {
        // The language setup runs on a new worker thread, so the callback returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (initStatus == TextToSpeech.SUCCESS) {

                    int result = myTTS.setLanguage(new Locale("nl", "NL"));
                    // Fall back to US English when Dutch is not available
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        myTTS.setLanguage(Locale.US);
                        myTTS.setSpeechRate(1f);
                        myTTS.setPitch(1f);

                    }
                    else
                    {
                        myTTS.setLanguage(new Locale("nl","NL"));
                        myTTS.setSpeechRate(1f);
                        myTTS.setPitch(1f);

                    }
                } else if (initStatus == TextToSpeech.ERROR) {
                    Helper.showCustomAlertForInternet(ctx.getApplicationContext(),databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",ctx.getApplicationContext()),"ttsFailed"));
                }
            }
        }).start();
    }

    public void speakWords(final String speech) {
        // The Handler is bound to the calling thread's looper. The Runnable, although it is a
        // Thread, is run on that looper after about 1 ms and is never started as a thread.
        Handler h = new Handler();
        Runnable t = new Thread() {
            @Override
            @TargetApi(21)
            public void run() {
                // Does nothing while myTTS is null.
                if (myTTS != null) {
                    try {
                        myTTS.speak(speech, TextToSpeech.QUEUE_ADD, null);
                        try {
                            // A silent gap, taken in milliseconds from the saved
                            // "voiceCalloutDelay" preference, is queued after the text. Where this
                            // method does not exist, the NoSuchMethodError is swallowed and the
                            // text still plays.
                            myTTS.playSilentUtterance(Helper.loadSavedPreferenceInteger("voiceCalloutDelay",ctx.getApplicationContext()), TextToSpeech.QUEUE_ADD, null);
                        } catch (NoSuchMethodError e) {
                        }
                    } catch (Exception e) {

                    }
                }
            }
        };
        h.postDelayed(t, 1);
    }
}
