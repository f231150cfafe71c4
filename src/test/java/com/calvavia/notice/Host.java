package com.calvavia.notice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.UserDto;
import com.calvavia.notice.ui.Mains;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import center.NoticeCenter;

/**
 * The host's part around the app under Robolectric: a new process, the device and the user's
 * answers at the prompts, the center stand-in (as a rule, one a test), and waiting for the app's
 * threads.
 */
public class Host extends ExternalResource {
	public static final Path DATA = Paths.get("stubs/center/center.txt");
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** The center stand-in of a test, on a copy of its data file that the test may edit */
	public NoticeCenter center;
	public Path data;

	@Override
	protected void before() throws Exception {
		data = Files.createTempFile("center", ".txt");
		Files.copy(DATA, data, StandardCopyOption.REPLACE_EXISTING);
		center = new NoticeCenter(data);
		center.start();
	}

	@Override
	protected void after() {
		finish();
		try {
			center.close();
			Files.delete(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A new process: the screens started so far closed, static state as a new process has it
	 * (Robolectric keeps statics from one test to the next), and a device with this phone number.
	 */
	public static void device(String phone) {
		finish();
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

		ShadowSettings.setCanDrawOverlays(false);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(phone);
		// the device plays any sound it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/**
	 * Launches Mains in a new process as Android does for the launcher icon; the user grants what
	 * it asks for at the prompts (the phone permissions, then drawing over other apps). Waits for
	 * the login and the first load to end.
	 */
	public static Mains launch(String phone) {
		device(phone);
		Mains mains = start(Robolectric.buildActivity(Mains.class));
		ShadowActivity screen = shadowOf(mains);
		PermissionsRequest asked = screen.getLastRequestedPermission();
		if (asked != null) {
			screen.getNextStartedActivity();	// the permission prompt
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			int[] granted = new int[asked.requestedPermissions.length];	// all PERMISSION_GRANTED
			mains.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		}
		Intent overlay = screen.getNextStartedActivity();
		if (overlay != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(overlay.getAction())) {
			ShadowSettings.setCanDrawOverlays(true);
			screen.receiveResult(overlay, Activity.RESULT_OK, null);
		}
		// the first load ends when the socket closes after the private list
		waitFor(() -> (Vars.isLogin && !Vars.isNet) || mains.isFinishing());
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

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The user presses and lets go of the back key. */
	public static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The user taps a view; Android starts the activity that the tap asked for. */
	public static <T extends Activity> T tap(Activity from, int view, Class<T> type) {
		from.findViewById(view).performClick();
		return next(from, type);
	}

	/** Starts the activity that the given one asked for, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return start(Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()));
	}

	public static <T extends Activity> T start(ActivityController<T> screen) {
		started.add(0, screen);
		return screen.setup().get();
	}

	/** Closes the screens started, newest first. */
	public static void finish() {
		for (ActivityController<?> screen : started) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed
			}
		}
		started.clear();
	}
}
