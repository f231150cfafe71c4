package com.calvavia.notice;

import android.view.View;
import android.widget.TextView;

import com.calvavia.notice.ui.Mains;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import center.NoticeCenter;

/**
 * The start: the center stand-in on stubs/center/center.txt, the app launched under Robolectric on
 * a device with the phone number given by -Dphone, and what the main screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		NoticeCenter center = new NoticeCenter(Host.DATA);
		center.start();
		Mains screen = Host.launch(System.getProperty("phone", "01012345678"));
		if (screen.isFinishing()) {
			System.out.println("[토스트] " + ShadowToast.getTextOfLatestToast());
		} else {
			System.out.println("제목      : " + text(screen, R.id.mainT11));
			System.out.println("전체공지  : " + text(screen, R.id.mainT21));
			System.out.println("그룹공지  : " + text(screen, R.id.mainT22));
			System.out.println("개별공지  : " + text(screen, R.id.mainT41));
			System.out.println("콜 버튼   : " + text(screen, R.id.mainT61));
		}
		Host.finish();
		center.close();
	}

	private static String text(Mains screen, int id) {
		TextView view = screen.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
	}
}
