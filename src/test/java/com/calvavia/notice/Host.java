package com.calvavia.notice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.UserDto;
import com.calvavia.notice.ui.Mains;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import center.NoticeCenter;

/**
 * The host's part around the app under Robolectric: a new process, the device and the user's
 * answers at the prompts, the center stand-in, and waiting for the app's threads.
 */
public class Host {
	public static final Path DATA = Paths.get("stubs/center/center.txt");

	/** Starts the center stand-in on a copy of its data file, so a test may edit it. */
	public static NoticeCenter center(Path data) throws Exception {
		Path copy = Files.createTempFile("center", ".txt");
		Files.copy(data, copy, StandardCopyOption.REPLACE_EXISTING);
		NoticeCenter center = new NoticeCenter(copy);
		center.start();
		return center;
	}

	/**
	 * Static state as a new process has it (Robolectric keeps statics from one test to the next),
	 * a device with this phone number, and a user who grants the phone permissions and overlays.
	 */
	public static Application device(String phone) {
		Vars.sPool = null;
		Vars.mPlayer = null;
		Vars.fcmID = "";
		Vars.imgArr = null;
		Vars.rq.clear();
		Vars.notiAllList.clear();
		Vars.notiGroupList.clear();
		Vars.notiPrivateList.clear();
		Vars.unReadAll = Vars.unReadGroup = Vars.unReadPrivate = 0;
		new UserDto();

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phone);
		// the device plays any sound it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		return app;
	}

	/** Launches Mains as Android does for the launcher icon and waits for the login to end. */
	public static ActivityController<Mains> launch() {
		ActivityController<Mains> mains = Robolectric.buildActivity(Mains.class).setup();
		waitFor(() -> Vars.isLogin || mains.get().isFinishing());
		return mains;
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one asked for, as Android would. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup();
	}
}
