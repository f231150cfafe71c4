/*
 * Checks login and the first load against the NoticeCenter of the Host rule. The tests cover what
 * the center records from the login frame, how Mains reacts to a known number, an unknown number
 * or an interrupted permission prompt, and how the call button follows each user's data. The last
 * test leaves Mains aside. It feeds ServerConnHandler raw bytes from a local server socket to see
 * how it cuts the stream into frames.
 */
package com.calvavia.notice;

import static com.calvavia.notice.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calvavia.notice.base.Finals;
import com.calvavia.notice.base.Vars;
import com.calvavia.notice.net.ServerConnHandler;
import com.calvavia.notice.ui.Mains;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/** Jobs 1, 1e and 2: start and log in, an unknown number, the first load of the three lists. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public final Host host = new Host();

	@Test
	public void loginSendsNumberVersionAndTokenAndShowsTheLeader() throws Exception {
		Mains screen = Host.launch("01012345678");
		// The center stores the version and push token of each login frame per number; the token
		// must be the one the app holds, and it must not be empty.
		assertEquals(Short.valueOf((short) 20), host.center.version("01012345678"));
		assertEquals(Vars.fcmID, host.center.token("01012345678"));
		assertFalse(Vars.fcmID.isEmpty());
		assertEquals("박리더", text(screen, R.id.mainT11));
		assertEquals("콜 가 입", text(screen, R.id.mainT61));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void interruptedPermissionPromptLeavesMainsUp() {
		Host.device("01012345678");
		Mains screen = Host.start(Robolectric.buildActivity(Mains.class));
		// Android hands empty arrays when the prompt is interrupted
		screen.onRequestPermissionsResult(Finals.REQUEST_PERMISSION, new String[0], new int[0]);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void unknownNumberToastsAndFinishes() throws Exception {
		// The data file has no user for this number, so the center answers with a frame that has
		// no body; launch still returns because its wait also ends once Mains is finishing.
		Mains screen = Host.launch("01099998888");
		assertTrue(screen.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("등록된 회원정보가 없습니다"));
	}

	@Test
	public void firstLoadShowsTheUnreadCountsThenClosesTheSocket() throws Exception {
		Mains screen = Host.launch("01012345678");
		// all: 3 notices, one already read; group: one each for groups 1 and 2; private: one
		assertEquals("2", text(screen, R.id.mainT21));
		assertEquals("2", text(screen, R.id.mainT22));
		assertEquals("1", text(screen, R.id.mainT41));
		assertEquals(3, Vars.notiAllList.size());
		assertEquals("야간조", Vars.notiGroupList.get(0).getTname());
		assertFalse(Vars.isNet);
	}

	@Test
	public void callButtonFollowsCallNameAndUsecall() throws Exception {
		// Each row gives a number, the button text its user's data must produce, and whether the
		// button stays enabled.
		String[][] cases = {
			{ "01022223333", "콜 실 행", "true" },
			{ "01033334444", "연동된 콜시스템이 없습니다.", "false" },
			{ "01044445555", "콜 준비중 입니다", "false" } };
		Mains screen = null;
		for (String[] c : cases) {
			screen = Host.launch(c[0]);
			View button = screen.findViewById(R.id.mainT61);
			assertEquals(c[0], c[1], text(screen, R.id.mainT61));
			assertEquals(c[0], Boolean.parseBoolean(c[2]), button.isEnabled());
		}
		// a user with no unread private notice shows no badge
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.mainT41).getVisibility());
	}

	@Test
	public void connectionSplitsTheStreamIntoFrames() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			// Points the handler at an ephemeral local port so the test writes the bytes itself.
			Finals.SERVER_IP = "127.0.0.1";
			Finals.SERVER_PORT = server.getLocalPort();
			Vars.rq.clear();
			ServerConnHandler conn = new ServerConnHandler();
			conn.start();
			try (Socket sock = server.accept()) {
				byte[] big = new byte[300];	// length 0x012C: the low byte has its top bit set
				// Byte 0 is 5 and the last byte 3, as in the center's frames; bytes 1 and 2, 0x01
				// and 0x2C, read together give the length 300, and byte 3 is the command.
				big[0] = 5; big[1] = 1; big[2] = 0x2C; big[3] = 13; big[299] = 3;
				OutputStream out = sock.getOutputStream();
				out.write(new byte[] { 5, 0, 5, 11, 3, 5, 0 });	// a whole frame, then part of one
				out.flush();
				// The pause lets the handler read the first frame and the two bytes 5, 0 on their
				// own; the rest of that frame (6, 14, 0, 3) arrives with the big one, so the
				// handler has to join bytes across reads into one 6-byte frame of command 14.
				Thread.sleep(100);
				out.write(new byte[] { 6, 14, 0, 3 });
				out.write(big);
				out.flush();
				// Three frames of lengths 5, 6 and 300, the second with command 14 at offset 3.
				Host.waitFor(() -> Vars.rq.size() == 3);
				assertEquals(5, Vars.rq.get(0).length);
				assertEquals(14, Vars.rq.get(1)[3]);
				assertEquals(6, Vars.rq.get(1).length);
				assertEquals(300, Vars.rq.get(2).length);
			} finally {
				// Stops the handler's thread; rq is cleared so later tests start with an empty
				// queue.
				conn.stops();
				Vars.rq.clear();
			}
		}
	}
}
