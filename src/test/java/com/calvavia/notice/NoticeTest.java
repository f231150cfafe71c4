/*
 * Exercises the three notice lists, their refresh, reading a notice and every close and back path,
 * each test starting from a Mains launched in setUp. The list helper taps a Mains row and waits
 * until the ListView has laid out the expected rows. The read helper taps a row, waits for Mains
 * to ask for NotiDetails and starts it as Android would. Tests change what the center answers by
 * editing the Host rule's copy of the data file, which the center reads anew for every request.
 */
package com.calvavia.notice;

import static com.calvavia.notice.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;

import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.NotiDto;
import com.calvavia.notice.svc.FcmMessagingService;
import com.calvavia.notice.ui.Agrees;
import com.calvavia.notice.ui.Infos;
import com.calvavia.notice.ui.Mains;
import com.calvavia.notice.ui.NotiDetails;
import com.calvavia.notice.ui.NotiLists;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;

/** Jobs 3, 4, 5 and 12: the notice lists, their refresh, reading a notice, back and close. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private static final String PHONE = "01012345678";
	@Rule
	public final Host host = new Host();
	private Mains mains;

	@Before
	public void setUp() throws Exception {
		mains = Host.launch(PHONE);
	}

	/**
	 * getChildCount counts only rows the ListView has laid out, so rows must fit on the screen or
	 * the wait times out after 10 s.
	 */
	private NotiLists list(int tap, int rows) {
		NotiLists lists = Host.tap(mains, tap, NotiLists.class);
		ListView view = lists.findViewById(R.id.notiLV01);
		Host.waitFor(() -> view.getChildCount() == rows);
		return lists;
	}

	private NotiDetails read(NotiLists lists, int row) {
		return read(((ListView) lists.findViewById(R.id.notiLV01)).getChildAt(row));
	}

	/** The user taps a row; Mains opens the notice that the row asked for. */
	private NotiDetails read(View row) {
		row.performClick();
		// NotiDetails may be asked for later than the click, so the test polls with peek, which
		// leaves the intent queued for next.
		Host.waitFor(() -> shadowOf(mains).peekNextStartedActivity() != null);
		return Host.next(mains, NotiDetails.class);
	}

	/**
	 * A row's icon is the background of notisT01; the resource it was made from tells read from
	 * unread.
	 */
	private static int icon(View row) {
		return shadowOf(row.findViewById(R.id.notisT01).getBackground()).getCreatedFromResId();
	}

	@Test
	public void eachListShowsItsHeaderAndRows() {
		// Per list: the Mains row to tap, its row count, the header, and the first row's group
		// label and title.
		Object[][] cases = {
			{ R.id.mainR21, 3, "전체공지사항", "전 체", "정기 총회 공지" },
			{ R.id.mainR22, 2, "그룹공지사항", "야간조", "야간조 회식" },
			{ R.id.mainR41, 1, "개별공지사항", "전 체", "차량 검사 안내" } };
		for (Object[] c : cases) {
			NotiLists lists = list((Integer) c[0], (Integer) c[1]);
			View first = ((ListView) lists.findViewById(R.id.notiLV01)).getChildAt(0);
			assertEquals(c[2], text(lists, R.id.notiT12));
			assertEquals(c[3], text(first, R.id.notisT02));
			assertEquals(c[4], text(first, R.id.notisT11));
			assertEquals(R.drawable.mail_unread, icon(first));
		}
		// The last row of the all list is the notice the data file marks read, so it shows its
		// date and the read icon.
		View last = ((ListView) list(R.id.mainR21, 3).findViewById(R.id.notiLV01)).getChildAt(2);
		assertEquals("2026.12.01", text(last, R.id.notisT03));
		assertEquals(R.drawable.mail_read, icon(last));
	}

	@Test
	public void refreshShowsWhatTheCenterHoldsNow() throws Exception {
		NotiLists lists = list(R.id.mainR21, 3);
		// The appended notice becomes the first row after the refresh and raises the unread count
		// in Mains from 2 to 3.
		Files.write(host.data, "notice|9|all|2026-12-15 09:00|새 공지|새로 올라온 공지입니다.\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		lists.findViewById(R.id.notiT13).performClick();
		ListView view = lists.findViewById(R.id.notiLV01);
		Host.waitFor(() -> view.getChildCount() == 4);
		assertEquals("새 공지", text(view.getChildAt(0), R.id.notisT11));
		assertEquals("3", text(mains, R.id.mainT21));
	}

	@Test
	public void readingMarksTheNoticeReadOnceOnTheCenter() {
		// Row 1 of the group list is the second of its two notices; the center knows it by id 4.
		NotiLists lists = list(R.id.mainR22, 2);
		NotiDetails details = read(lists, 1);
		assertEquals("그룹공지사항", text(details, R.id.notidT12));
		assertEquals("주간1조", text(details, R.id.notidT21));
		assertEquals("2026.12.02 오전 07:00", text(details, R.id.notidT22));
		assertEquals("주간1조 교대 안내", text(details, R.id.notidT30));
		assertEquals("교대 시간이 오전 7시로 바뀝니다.", text(details, R.id.notidT31));
		// The read report reaches the center on another thread.
		Host.waitFor(() -> host.center.readDate(PHONE, 4) != null);
		assertEquals("1", text(mains, R.id.mainT22));

		// reading it again changes nothing
		int readDate = Vars.notiGroupList.get(1).getReaddate();
		// The test requires a second read to keep the app's read date and the unread count
		// unchanged.
		read(lists, 1);
		assertEquals(readDate, Vars.notiGroupList.get(1).getReaddate());
		assertEquals(1, Vars.unReadGroup);

		// the next list from the center shows it read
		NotiDto before = Vars.notiGroupList.get(1);
		// The old object lets the wait tell a reloaded list from the old one, and !isNet waits for
		// the socket to close after the load.
		lists.findViewById(R.id.notiT13).performClick();
		Host.waitFor(() -> Vars.notiGroupList.size() == 2 && Vars.notiGroupList.get(1) != before && !Vars.isNet);
		// After the reload the read date comes from the center's record, so it must equal the date
		// the center stored.
		assertEquals(host.center.readDate(PHONE, 4).intValue(), Vars.notiGroupList.get(1).getReaddate());
		ListView view = lists.findViewById(R.id.notiLV01);
		assertEquals(R.drawable.mail_read, icon(view.getChildAt(1)));
		assertEquals("1", text(mains, R.id.mainT22));
	}

	@Test
	public void aRowFarDownTheListOpensItsOwnNotice() throws Exception {
		// the center's list holds at most 127 notices; two pushes put its last one at row 128
		StringBuilder more = new StringBuilder();
		// The file's 3 notices plus these 124 make exactly 127 in the all list; all 124 share one
		// date, and the center's sort is stable, so they keep file order and id 223 comes last.
		for (int i = 100; i < 224; i++) more.append("notice|" + i + "|all|2026-11-01 09:00|공지 " + i + "|내용\n");
		Files.write(host.data, more.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		NotiLists lists = list(R.id.mainR21, 3);
		lists.findViewById(R.id.notiT13).performClick();
		ListView view = lists.findViewById(R.id.notiLV01);
		Host.waitFor(() -> view.getAdapter().getCount() == 127);
		// Each push carries only an ID, so it is filed first in the all list; the two together
		// move the list's last notice from row 126 to row 128.
		for (String id : new String[] { "501", "502" }) {
			FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
			service.onMessageReceived(new RemoteMessage("center", Collections.singletonMap("ID", id)));
		}
		ListView again = Host.tap(mains, R.id.mainR21, NotiLists.class).findViewById(R.id.notiLV01);
		// getView builds row 128 directly, because the ListView lays out only the rows that fit on
		// the screen.
		View row = again.getAdapter().getView(128, null, again);
		// The notice this row opens and the title the row shows must both be the last notice.
		assertEquals("공지 223", text(read(row), R.id.notidT30));
		assertEquals("공지 223", text(row, R.id.notisT11));
	}

	@Test
	public void detailsHoldTheWakeLockOnlyInFront() {
		ListView view = list(R.id.mainR21, 3).findViewById(R.id.notiLV01);
		view.getChildAt(0).performClick();
		Host.waitFor(() -> shadowOf(mains).peekNextStartedActivity() != null);
		// The controller is kept so the test can move NotiDetails through its lifecycle; the
		// latest wake lock is the one it took on start.
		ActivityController<NotiDetails> details = Robolectric.buildActivity(NotiDetails.class, shadowOf(mains).getNextStartedActivity());
		Host.start(details);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		details.pause().stop();	// the home key
		assertFalse(lock.isHeld());
		// Back in front, the screen takes the lock again.
		details.restart().resume();
		assertTrue(lock.isHeld());
	}

	@Test
	public void backAndCloseAreasCloseTheScreen() {
		// notiT11 and notiT12 on the list, and notidT11 and notidT12 on the details, must each
		// finish their screen.
		for (int area : new int[] { R.id.notiT11, R.id.notiT12 }) {
			NotiLists lists = list(R.id.mainR21, 3);
			lists.findViewById(area).performClick();
			assertTrue(lists.isFinishing());
		}
		NotiLists lists = list(R.id.mainR21, 3);
		for (int area : new int[] { R.id.notidT11, R.id.notidT12 }) {
			NotiDetails details = read(lists, 0);
			details.findViewById(area).performClick();
			assertTrue(details.isFinishing());
		}
		// For Infos and Agrees: the Mains view that opens the screen, then the two views that
		// close it.
		int[][] closes = { { R.id.mainR42, R.id.infoT11, R.id.infoT12 }, { R.id.mainT61, R.id.agT11, R.id.agT12 } };
		for (int[] c : closes) {
			Class<? extends Activity> type = c[0] == R.id.mainR42 ? Infos.class : Agrees.class;
			for (int i = 1; i < c.length; i++) {
				Activity screen = Host.tap(mains, c[0], type);
				screen.findViewById(c[i]).performClick();
				assertTrue(screen.isFinishing());
			}
		}
		// The back key, pressed on each open screen down to Mains, must finish each one, Mains
		// included.
		Activity[] back = { Host.tap(mains, R.id.mainR42, Infos.class), Host.tap(mains, R.id.mainT61, Agrees.class),
			read(lists, 0), lists, mains };
		for (Activity screen : back) {
			Host.back(screen);
			assertTrue(screen.isFinishing());
		}
	}
}
