/*
 * Drives the my-info, consent and call-run screens under Robolectric against the NoticeCenter that
 * the Host rule starts for each test. Each test launches Mains through Host.launch, which waits
 * for login and the first load. It then opens a screen by tapping Mains and checks what that
 * screen shows, what it toasts and what reaches the center. The consent tests wait for the center
 * to store the signature the app sends. A later AGREE push through FcmMessagingService then turns
 * the call button into the run button. The last test adds activities to the package manager step
 * by step to see which of the market link, the web store page or the call app itself the call
 * button starts.
 */
package com.calvavia.notice;

import static com.calvavia.notice.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvavia.notice.dto.UserDto;
import com.calvavia.notice.svc.FcmMessagingService;
import com.calvavia.notice.ui.Agrees;
import com.calvavia.notice.ui.Infos;
import com.calvavia.notice.ui.Mains;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Jobs 6, 7, 8 and 9: my info, the consent to the call service, its push, running the call app. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	/**
	 * A number the center's data file knows; its user has not agreed yet, so on this number the
	 * call button opens the consent screen.
	 */
	private static final String PHONE = "01012345678";
	/**
	 * Package the call button launches when an activity of it is installed, and looks up on the
	 * store otherwise.
	 */
	private static final String CALL_APP = "com.calvavia.driver.incheon";
	@Rule
	public final Host host = new Host();
	/**
	 * Set by each test from its launch; the Host rule closes it with every other started screen
	 * after the test.
	 */
	private Mains mains;

	/**
	 * Draws one stroke on the pad in a single gesture started at t: down at (20,20), a move to
	 * (120,80) 50 ms later and up there at 100 ms; the consent screen counts this as a signature.
	 */
	private static void sign(View pad) {
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 80, 0));
	}

	/**
	 * Taps the confirm view and returns the latest toast text, so a test sees which check stopped
	 * the consent; if this tap showed no toast, the text is that of an earlier one.
	 */
	private static String confirm(Agrees agrees) {
		agrees.findViewById(R.id.agT14).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void myInfoShowsTheUserAndReloginRefreshesIt() throws Exception {
		mains = Host.launch(PHONE);
		Infos infos = Host.tap(mains, R.id.mainR42, Infos.class);
		assertEquals("인천개인택시", text(infos, R.id.infoT22));
		assertEquals("김기사", text(infos, R.id.infoT32));
		assertEquals(PHONE, text(infos, R.id.infoT42));
		assertEquals("1001", text(infos, R.id.infoT52));
		assertEquals("인천32아1234", text(infos, R.id.infoT62));
		assertEquals("박리더", text(infos, R.id.infoT72));
		assertEquals("주간1조\n야간조", text(infos, R.id.infoT82));
		// Of the two choices for this user only infoT92 is selected.
		assertTrue(infos.findViewById(R.id.infoT92).isSelected());
		assertFalse(infos.findViewById(R.id.infoT94).isSelected());
		// a second tap on my info reaches the open screen as a new intent
		mains.findViewById(R.id.mainR42).performClick();
		// Robolectric does not hand a started intent to an activity that is already running, so
		// the test passes it to the open Infos itself; the name must read the same afterwards.
		infos.onNewIntent(shadowOf(mains).getNextStartedActivity());
		assertEquals("김기사", text(infos, R.id.infoT32));

		String data = new String(Files.readAllBytes(host.data), StandardCharsets.UTF_8);
		// The center re-reads its data file for every request, so renaming the user in the
		// temporary copy changes the next login answer; the pipes around the name keep the replace
		// to that one field.
		Files.write(host.data, data.replace("|김기사|", "|김철수|").getBytes(StandardCharsets.UTF_8));
		infos.findViewById(R.id.infoT13).performClick();
		// The relogin answer comes on another thread, so waitFor runs the main looper until the
		// new name shows, for up to 10 s.
		Host.waitFor(() -> text(infos, R.id.infoT32).equals("김철수"));
	}

	@Test
	public void consentNeedsAllThreeAndASignatureThenReachesTheCenter() throws Exception {
		mains = Host.launch(PHONE);
		Agrees agrees = Host.tap(mains, R.id.mainT61, Agrees.class);
		assertTrue(text(agrees, R.id.agT31).startsWith("개인정보 수집 및 이용 동의"));
		assertTrue(text(agrees, R.id.agT51).startsWith("위치정보 이용 동의"));
		assertEquals("인천콜 이용에 동의합니다.", text(agrees, R.id.agT61));

		// The checks are tested in a fixed order (privacy, location, call use, signature), and
		// each confirm toasts the first one still unmet.
		assertEquals("개인정보이용에 동의해 주세요.", confirm(agrees));
		agrees.findViewById(R.id.agT22).performClick();
		assertEquals("위치정보이용에 동의해 주세요.", confirm(agrees));
		agrees.findViewById(R.id.agT43).performClick();
		assertEquals("콜이용에 동의해 주세요.", confirm(agrees));
		agrees.findViewById(R.id.agT62).performClick();
		assertEquals("서명이 누락되었습니다.", confirm(agrees));
		sign(agrees.findViewById(R.id.agT72));
		// agT71 empties the pad again, so after a stroke and this tap the signature still counts
		// as missing and the screen stays open.
		agrees.findViewById(R.id.agT71).performClick();
		assertEquals("서명이 누락되었습니다.", confirm(agrees));
		assertFalse(agrees.isFinishing());

		sign(agrees.findViewById(R.id.agT72));
		confirm(agrees);
		assertTrue(agrees.isFinishing());
		// The signature is sent on another thread, so the test polls until the center has stored
		// it.
		Host.waitFor(() -> host.center.signature(PHONE) != null);
		// The progress dialog stays up after the consent screen finishes; the next test shows that
		// the AGREE push closes it.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(shadowOf(progress).getMessage().toString().startsWith("동의 처리중"));
		byte[] jpeg = host.center.signature(PHONE);
		// The center keeps the frame's bytes from offset 9 up to the end byte, so the pad's JPEG
		// must begin with the 0xFF 0xD8 start marker.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		// A new launch logs in again, and the center now reports the consent, so the button reads
		// as the run button.
		assertEquals("콜 실 행", text(Host.launch(PHONE), R.id.mainT61));
	}

	@Test
	public void agreeAllAndLabelsToggleTheSameChecks() throws Exception {
		mains = Host.launch(PHONE);
		Agrees agrees = Host.tap(mains, R.id.mainT61, Agrees.class);
		// agT13 sets all three checks at once, leaving only the signature unmet.
		agrees.findViewById(R.id.agT13).performClick();
		for (int check : new int[] { R.id.agT22, R.id.agT42, R.id.agT62 }) {
			assertTrue(agrees.findViewById(check).isSelected());
		}
		assertEquals("서명이 누락되었습니다.", confirm(agrees));
		// agT63 is the label beside the call check; tapping it clears agT62, so confirm asks for
		// call use again.
		agrees.findViewById(R.id.agT63).performClick();
		assertFalse(agrees.findViewById(R.id.agT62).isSelected());
		assertEquals("콜이용에 동의해 주세요.", confirm(agrees));
	}

	@Test
	public void agreePushTurnsTheCallButtonToRun() throws Exception {
		mains = Host.launch(PHONE);
		Agrees agrees = Host.tap(mains, R.id.mainT61, Agrees.class);
		agrees.findViewById(R.id.agT13).performClick();
		sign(agrees.findViewById(R.id.agT72));
		confirm(agrees);
		// Kept before the push so the test can later check that this same dialog closed.
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> host.center.signature(PHONE) != null);

		FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
		service.onMessageReceived(new RemoteMessage("center", Collections.singletonMap("CODE", "AGREE")));
		// The AGREE push must set UserDto.usecall to 1, relabel mainT61 and dismiss the progress
		// dialog.
		Host.waitFor(() -> UserDto.usecall == 1);
		assertEquals("콜 실 행", text(mains, R.id.mainT61));
		assertFalse(progress.isShowing());
	}

	@Test
	public void callButtonRunsTheCallAppOrOpensItsMarketPage() throws Exception {
		// with usecall 0 the button opens the consent
		Mains screen = Host.launch(PHONE);
		screen.findViewById(R.id.mainT61).performClick();
		assertEquals(Agrees.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// This number's user already has usecall 1 in the data file, so the button tries to run
		// the call app.
		screen = Host.launch("01022223333");
		View button = screen.findViewById(R.id.mainT61);

		// Robolectric does not yet check for a handling activity, so the market intent is started
		// and recorded even though no store is installed.
		button.performClick();
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + CALL_APP, market.getDataString());

		// From here an intent that no installed activity handles makes startActivity throw; the
		// market intent fails and the app falls back to the https store page, which the added
		// browser activity accepts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowPackageManager pm = shadowOf(screen.getPackageManager());
		ComponentName store = new ComponentName("web.browser", "web.browser.Main");
		pm.addActivityIfNotPresent(store);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		pm.addIntentFilterForActivity(store, web);
		button.performClick();
		assertEquals("https://play.google.com/store/apps/details?id=" + CALL_APP,
				shadowOf(screen).getNextStartedActivity().getDataString());

		// Once an activity of CALL_APP answers the launcher intent, the tap starts that activity
		// directly instead of a store page.
		ComponentName callApp = new ComponentName(CALL_APP, CALL_APP + ".Main");
		pm.addActivityIfNotPresent(callApp);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(callApp, launcher);
		button.performClick();
		assertEquals(callApp, shadowOf(screen).getNextStartedActivity().getComponent());
	}
}
