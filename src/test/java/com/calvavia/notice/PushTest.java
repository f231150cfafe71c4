/*
 * Feeds FcmMessagingService pushes shaped like the center's and checks where each notice is filed,
 * what NotiDetails shows and that the read report reaches the center. The push helper starts the
 * service and delivers one RemoteMessage. It then starts NotiDetails from the intent the service
 * left on the application, or returns null when the service started none. The last test checks
 * that a new token is stored and sent with a fresh login.
 */
package com.calvavia.notice;

import static com.calvavia.notice.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.calvavia.notice.base.Vars;
import com.calvavia.notice.svc.FcmMessagingService;
import com.calvavia.notice.ui.NotiDetails;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** Jobs 10 and 11: a notice arriving by push, a new push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String PHONE = "01012345678";
	@Rule
	public final Host host = new Host();

	/**
	 * Builds the data of a notice push; as the tests show, NTYPE 1 files it under group, 2 under
	 * private and 0 under all.
	 */
	private static Map<String, String> notice(String id, String ntype) throws Exception {
		String[][] fields = { { "ID", id }, { "TITLE", "긴급 공지" }, { "CONTENTS", "오늘 밤 폭설 & 결빙 주의" },
			{ "NTYPE", ntype }, { "REGDATE", "1797000000" }, { "REGDATESTR", "2026.12.12" }, { "TNAME", "야간조" } };
		Map<String, String> data = new HashMap<String, String>();
		// Every value is URL-encoded, so the spaces and the & in the contents only read back right
		// if the app decodes each field.
		for (String[] f : fields) data.put(f[0], URLEncoder.encode(f[1], "UTF-8"));
		return data;
	}

	/** The push service hands the message to the app's service; Android opens what it starts. */
	private NotiDetails push(Map<String, String> data) {
		FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
		service.onMessageReceived(new RemoteMessage("center", data));
		// The service starts NotiDetails from outside any activity, so the intent is taken from
		// the application.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started == null) return null;
		return Host.start(Robolectric.buildActivity(NotiDetails.class, started));
	}

	@Test
	public void pushedNoticeGoesFirstAndOpensWithItsSound() throws Exception {
		Host.launch(PHONE);
		NotiDetails screen = push(notice("901", "1"));
		// The pushed notice goes in front of the two group notices the first load brought.
		assertEquals(901, Vars.notiGroupList.get(0).getId());
		assertEquals(3, Vars.notiGroupList.size());
		assertEquals("그룹공지사항", text(screen, R.id.notidT12));
		assertEquals("야간조", text(screen, R.id.notidT21));
		assertEquals("긴급 공지", text(screen, R.id.notidT30));
		assertEquals("오늘 밤 폭설 & 결빙 주의", text(screen, R.id.notidT31));
		// The arrival sound plays through the static player that Host.device reset to null.
		assertTrue(Vars.mPlayer.isPlaying());
		Host.waitFor(() -> host.center.readDate(PHONE, 901) != null);
	}

	@Test
	public void pushWithoutMainsSetsUpSoundsFirst() throws Exception {
		Host.device(PHONE);
		// the user granted the phone permissions at an earlier start
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		// No Mains runs here, so the service must set up the sound pool on its own before it
		// plays.
		NotiDetails screen = push(notice("902", "2"));
		assertNotNull(Vars.sPool);
		assertEquals(902, Vars.notiPrivateList.get(0).getId());
		assertEquals("개별공지사항", text(screen, R.id.notidT12));
		assertTrue(Vars.mPlayer.isPlaying());
		Host.waitFor(() -> host.center.readDate(PHONE, 902) != null);
	}

	@Test
	public void pushRulesForCodeAndBadFields() throws Exception {
		// an AGREE while Mains is not up is no notice either
		Host.device(PHONE);
		Map<String, String> agree = new HashMap<String, String>();
		agree.put("CODE", "AGREE");
		// Without Mains an AGREE push starts nothing and files nothing.
		assertNull(push(agree));
		assertEquals(0, Vars.notiAllList.size());

		Host.launch(PHONE);
		// a CODE other than AGREE is no notice
		Map<String, String> other = notice("903", "0");
		other.put("CODE", "OTHER");
		// The all list keeps its 3 notices from the first load.
		assertNull(push(other));
		assertEquals(3, Vars.notiAllList.size());

		// an ID that does not parse leaves the defaults, NTYPE 0 among them: filed first in all
		NotiDetails screen = push(notice("abc", "1"));
		assertEquals(4, Vars.notiAllList.size());
		// The defaulted id reads as 0.
		assertEquals(0, Vars.notiAllList.get(0).getId());
		assertEquals("전체공지사항", text(screen, R.id.notidT12));
	}

	@Test
	public void newTokenLogsInAgainWithIt() throws Exception {
		Host.launch(PHONE);
		FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
		// The token is stored at once; the fresh login that carries it reaches the center later,
		// hence the wait.
		service.onNewToken("token-2");
		assertEquals("token-2", Vars.fcmID);
		Host.waitFor(() -> "token-2".equals(host.center.token(PHONE)));
	}
}
