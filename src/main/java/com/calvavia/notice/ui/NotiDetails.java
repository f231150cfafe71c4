/*
 * Shows one notice full-screen over the lock screen, taken from the all, group or private list by
 * the category code and position in its starting intent. On the first view of an unread notice, it
 * marks the notice read, lowers the matching unread counter, tells the main screen to refresh its
 * badges and reports the read to the server. A wake lock that is not reference-counted is held
 * while the screen is in front and released on pause and destroy.
 */
package com.calvavia.notice.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvavia.notice.R;
import com.calvavia.notice.base.Finals;
import com.calvavia.notice.base.Funcs;
import com.calvavia.notice.base.SendData;
import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.NotiDto;

public class NotiDetails extends Activity {

	/**
	 * Category code from the intent; it decides both the source list and the header label.
	 */
	private byte from = 13;
	private int num = 0;

	private NotiDto dto = null;

	private TextView closeArea = null;
	private TextView categoryText = null;
	private TextView targetText = null;
	private TextView dateText = null;
	private TextView noticeTitleText = null;
	private TextView contentsText = null;

	private PowerManager.WakeLock wakeLock = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
			      WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		int overtop = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 26이상
			overtop = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			// Android 26미만
			overtop = WindowManager.LayoutParams.TYPE_PHONE;
		}
		getWindow().setType(overtop);

		// The wake lock also turns the screen on when acquired and is created once per activity
		// instance.
		if (wakeLock == null) { // 화면을 깨우는 wakeLock 획득
			PowerManager powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "예시 공지앱");
			// Without reference counting, the extra acquire in onResume after this one still needs
			// only one release.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notidetail);
		
		// FROM defaults to the all-list code and POS to 0, so an intent without extras shows the
		// first notice of the all list.
		from = getIntent().getByteExtra("FROM", Finals.NOTI_ALL_LIST); //온자식을 먼저 가져와야하영~~~
		num = getIntent().getIntExtra("POS", 0); //온자식을 먼저 가져와야하영~~~
		
		// The position must be inside the chosen list, or get throws and the activity fails to
		// start; group and private each match both their detail and list codes, and every other
		// code uses the all list.
		if( from == Finals.NOTI_GROUP_DETAIL || from == Finals.NOTI_GROUP_LIST) //그룹이냐
			dto = Vars.notiGroupList.get(num);
		else if( from == Finals.NOTI_PRIVATE_DETAIL || from == Finals.NOTI_PRIVATE_LIST ) //개별이냐
			dto = Vars.notiPrivateList.get(num);
		else
			dto = Vars.notiAllList.get(num);
		
		closeArea = this.findViewById(R.id.notidT11);
		categoryText = this.findViewById(R.id.notidT12);
		targetText = this.findViewById(R.id.notidT21);
		dateText = this.findViewById(R.id.notidT22);
		noticeTitleText = this.findViewById(R.id.notidT30);
		contentsText = this.findViewById(R.id.notidT31);
		
		categoryText.setTypeface(Vars.fontBold);
		targetText.setTypeface(Vars.fontBold);
		dateText.setTypeface(Vars.fontBold);
		noticeTitleText.setTypeface(Vars.fontBold);
		contentsText.setTypeface(Vars.fontBold);

		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Vars.sPool.play(6, 15, 15, 0, 0, 1);
				Vars.sPool.play(6, 15, 15, 0, 0, 1);
				Vars.sPool.play(1, 15, 15, 0, 0, 1);
				finish();
			}
		};
		closeArea.setOnClickListener(listener);
		categoryText.setOnClickListener(listener);
		
        // If the dp conversion fails, the offset stays 0 and the full sHeight is used.
        int wrapper_y = 0;
        try { 
        	wrapper_y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        } catch (Exception e) {
        }
        // The close button is a square one eleventh of sHeight minus 48dp; with sHeight 1920 and
        // density 3.0, 48dp is 144, leaving 1776, so the side is 161.
        int wrapperParentViewHeight = Vars.sHeight-wrapper_y;
		int closeViewWidth = wrapperParentViewHeight/11;
		closeArea.setLayoutParams(new LinearLayout.LayoutParams(closeViewWidth, closeViewWidth));
		showData();
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("NDT", "onResume");
		// The keep-screen-on flag added in onCreate is cleared on every resume, so only the wake
		// lock keeps the device awake from here on.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (wakeLock != null) wakeLock.acquire();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Releasing on pause lets the device sleep while the screen is not in front; onResume
		// acquires the lock again.
		if (wakeLock != null) wakeLock.release();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		dto = null;
		// The lock is released once more on destroy and set to null, so the null checks in
		// onResume and onPause skip it after that.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void showData() { 
		
		Funcs.saveLog("NDT", "showData Start // from = "+from);
		if(from == Finals.NOTI_GROUP_DETAIL || from == Finals.NOTI_GROUP_LIST){ //그룹
			categoryText.setText("그룹공지사항");
		}else if(from == Finals.NOTI_PRIVATE_DETAIL || from == Finals.NOTI_PRIVATE_LIST){ //개별
			categoryText.setText("개별공지사항");
		}else{ //전체
			categoryText.setText("전체공지사항");
		}

		// A readdate of 0 marks a notice never read; only then is it counted and reported, so
		// reopening it changes nothing.
		if(dto.getReaddate()==0){ //처음 읽음
			try{
				if( this.from==Finals.NOTI_ALL_DETAIL 
						|| from == Finals.NOTI_GROUP_DETAIL
						 || this.from==Finals.NOTI_PRIVATE_DETAIL
						){
					// The notice sound plays only for the detail codes, and any playback error is
					// ignored so the notice still shows.
					Funcs.doplayMedia(getApplicationContext(), "notice", true, false);
				}
			}catch(Exception e){
			}
			//읽은 시간
			dto.setState((byte) 1);
			// The read time is stored in epoch seconds; the state byte 1 goes with a non-zero
			// readdate.
			dto.setReaddate((int)(System.currentTimeMillis()/1000F+0.5));
			if(from == Finals.NOTI_GROUP_DETAIL || from == Finals.NOTI_GROUP_LIST){ //그룹
				Vars.unReadGroup--;
			}else if(from == Finals.NOTI_PRIVATE_DETAIL || from == Finals.NOTI_PRIVATE_LIST){ //개별
				Vars.unReadPrivate--;
			}else{ //전체
				Vars.unReadAll--;
			}
			// Any list code makes Mains refresh all three badges, so NOTI_ALL_LIST works for every
			// category; the post is skipped when Mains has been destroyed.
			if (Vars.mainHandler != null)Vars.mainHandler.obtainMessage(Finals.NOTI_ALL_LIST, 0 , 0).sendToTarget();
		// This second write, made with integer seconds, replaces the value set above and is the
		// one kept.
		dto.setReaddate((int)(System.currentTimeMillis()/1000+0.5));
		SendData.notiRead(dto.getId());
		Funcs.saveLog("NDT", "SendData.notiRead(dto.getId()) // dto.getId() = "+dto.getId());
		}
		

		// An empty target name means the notice went to everyone, shown as "전 체".
		if(dto.getTname().equals("")){
			targetText.setText("전 체");
		}else{
			targetText.setText(dto.getTname());
		}
		dateText.setText(dto.getStrDate(Finals.SENDDATE, "H"));
		noticeTitleText.setText(dto.getTitle());
		contentsText.setText(dto.getContents());

		Funcs.saveLog("NDT", "showData End // from = "+from);
	}// end of showData()

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes only this screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
