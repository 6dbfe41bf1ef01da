/*
 * Prepares process-wide services for the camera app. When the base context is attached, it
 * configures the push library with five notification strings, a repeat interval, alert options and
 * MainActivity as the target. Once created, it initialises image loading, the crash handler text,
 * the app wall, ads and preferences.
 */
package net.sourceforge.ixvenex;

import android.app.Application;
import android.content.Context;

import com.camera.galaxys10.R;
import com.pelsatix.appwall.AppWallConfig;
import com.pelsatix.appwall.AppWallManager;
import com.pelsatix.push.PushConfigBuilder;
import com.pelsatix.push.PushManager;
import com.lb.library.CrashHandler;
import net.sourceforge.ixvenex.helper.AdManager;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.image.ImageLoader;

public class App extends Application {

	/**
	 * Text handed to the crash handler in onCreate.
	 */
	public final String errorMessage = "CameraError!";

	@Override
	protected void attachBaseContext(Context context) {
		// Push setup runs only while the library reports itself uninitialized, so a repeat
		// attachment does not configure the push singleton again.
		if (!PushManager.getInstance().isInitialized()) {
			super.attachBaseContext(context);
			PushManager
					.getInstance()
					.init(this,
							new PushConfigBuilder()
									.setMessages(new int[] {
											R.string.push_notification_1,
											R.string.push_notification_2,
											R.string.push_notification_3,
											R.string.push_notification_4,
											R.string.push_notification_5 })
									// three days in milliseconds
									.setInterval(259200000L).setAutoCancel().enableSound().enableVibration().enableLights()
									.setTargetActivity(MainActivity.class).enableInBackground().build());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.init(this);
		CrashHandler.getInstance().setErrorMessage(errorMessage);
		getApplicationContext();

		AppWallManager.getInstance().init(this, new AppWallConfig());
		AdManager.init(this);
		// Preferences get the context first, and only then are the enabled and debug flags written
		// through the same singleton.
		AppPreferences.getInstance().init(this);
		AppPreferences.getInstance().setEnabled(true);
		AppPreferences.getInstance().setDebugMode(false);
	}
}
