/*
 * Runs once when the app process starts, before any activity, to set the Gimbal API key; any
 * exception is only printed.
 */
package garrivel.dex.com.garrivel_driver;

import android.app.Application;

import com.gimbal.android.Gimbal;

public class ApplicationClass extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		try {
			System.out.println("Application class called");
			Gimbal.setApiKey(ApplicationClass.this, "YOUR_GIMBAL_API_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
