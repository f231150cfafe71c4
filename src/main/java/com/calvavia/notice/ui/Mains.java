/*
 * Runs the main screen of the notice app: it collects phone-state and overlay permissions, then
 * builds the menu, starts the background server thread and runs InitTreater to log in. Results
 * come back as messages on Vars.mainHandler, which HandlerCallback turns into the title, the
 * call-button state, unread-count badges or a jump to NotiDetails. Taps on the menu tiles open
 * NotiLists (all, group or private notices), Infos, Agrees, or the linked call app. init must run
 * only after every permission is granted, because it creates the handler, fonts and thread that
 * the rest of the screen uses.
 */
package com.calvavia.notice.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.calvavia.notice.R;
import com.calvavia.notice.base.Finals;
import com.calvavia.notice.base.Funcs;
import com.calvavia.notice.base.SendData;
import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.UserDto;
import com.calvavia.notice.net.ServerDataHandler;
import com.calvavia.notice.treater.InitTreater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each screen item is registered with this activity as its click listener, so onClick tells them
 * apart by view id.
 */
public class Mains extends Activity implements android.view.View.OnClickListener{

	private View allNotiView = null;
	private View groupNotiView = null;
	private View privateNotiView = null;
	private View infoView = null;
	
	private TextView titleText = null;
	private TextView allCountText = null;
	private TextView groupCountText = null;
	private TextView firstLabel = null;
	private TextView secondLabel = null;
	private TextView privateCountText = null;
	private TextView thirdLabel = null;
	private TextView fourthLabel = null;
	private TextView callButtonText = null;
	
	/**
	 * Worker thread started in init and stopped in onDestroy; it stays null if init never ran.
	 */
	private ServerDataHandler serverDataHandler = null;
	/**
	 * The one spinner dialog at a time, for login or agreement; message handlers dismiss it and
	 * set it back to null.
	 */
	private ProgressDialog pDialog = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The title feature and window flags are set before super.onCreate and setContentView,
		// since window features must be requested before any content exists; the flags let the
		// screen appear over the lock screen and wake the display.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
			      WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// API 26 and later need TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE, so the
		// TYPE_SYSTEM_OVERLAY default is always replaced.
		int overtop = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 26이상
			overtop = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			// Android 26미만
			overtop = WindowManager.LayoutParams.TYPE_PHONE;
		}
		getWindow().setType(overtop);

		super.onCreate(savedInstanceState);

		// Only runtime permissions that are still missing go into the list; READ_PHONE_NUMBERS is
		// checked only above API 26.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			//추가된 권한을 체크
			List<String> permissions = new ArrayList<>();
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(android.Manifest.permission.READ_PHONE_STATE);
			}
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
					permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
				}
			}

			// An empty list means everything is granted, so the overlay setting is checked next;
			// init runs right away only when that is also allowed.
			if (permissions.size() == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(getApplicationContext())) {
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
						startActivityForResult(intent, Finals.OVERLAY_REQUEST);// 동의 했었는지 확인
					} else {
						init();
					}
				} else {
					init();
				}
			} else {
				// Missing permissions are requested together, and the answer comes back in
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), Finals.REQUEST_PERMISSION);
			}
		} else {
			init(); //모두 허가 되었음 상위 버젼 업그레이드가 아니면
		}
	}

	/**
	 * Builds the UI and shared state; it is reached only from the permission and overlay paths,
	 * and nothing in it may run before those checks pass.
	 */
	private void init(){
		setContentView(R.layout.mains);
		Vars.isLogin = false;
		Vars.isNet = false;

		// The Handler is built on the main thread, so every message is handled on the UI thread;
		// it is assigned before the worker thread and InitTreater start, so anything they post to
		// Vars.mainHandler finds it.
		Vars.mainHandler = new Handler(new HandlerCallback());//핸들러 선언
		
		// Fonts are cached in static fields and loaded only when null; onDestroy clears them, so
		// the next launch loads them again.
		if(Vars.fontNormal==null)Vars.fontNormal = Typeface.createFromAsset(getAssets(), "Youth.ttf");
		if(Vars.fontBold==null)Vars.fontBold = Typeface.createFromAsset(getAssets(), "NANUMGOTHICEXTRABOLD.TTF.MP3");
		
		allNotiView = this.findViewById(R.id.mainR21);
		groupNotiView = this.findViewById(R.id.mainR22);
		privateNotiView = this.findViewById(R.id.mainR41);
		infoView = this.findViewById(R.id.mainR42);
		
		titleText = this.findViewById(R.id.mainT11);
		allCountText = this.findViewById(R.id.mainT21);
		groupCountText = this.findViewById(R.id.mainT22);
		firstLabel = this.findViewById(R.id.mainT31);
		secondLabel = this.findViewById(R.id.mainT32);
		privateCountText = this.findViewById(R.id.mainT41);
		thirdLabel = this.findViewById(R.id.mainT51);
		fourthLabel = this.findViewById(R.id.mainT52);
		callButtonText = this.findViewById(R.id.mainT61);
		
		titleText.setTypeface(Vars.fontBold);
		firstLabel.setTypeface(Vars.fontBold);
		secondLabel.setTypeface(Vars.fontBold);
		thirdLabel.setTypeface(Vars.fontBold);
		fourthLabel.setTypeface(Vars.fontBold);
		callButtonText.setTypeface(Vars.fontBold);

		allNotiView.setOnClickListener(this);
		groupNotiView.setOnClickListener(this);
		privateNotiView.setOnClickListener(this);
		infoView.setOnClickListener(this);
		callButtonText.setOnClickListener(this);
		
		// Badges stay hidden until a list message brings unread counts above zero.
		allCountText.setVisibility(View.INVISIBLE);
		groupCountText.setVisibility(View.INVISIBLE);
		privateCountText.setVisibility(View.INVISIBLE);
		titleText.setText("");
		titleText.setTextSize(28);
		
		// The login dialog stays up until a LOGIN message dismisses it, either on success or
		// before finishing.
		showProgress(Finals.LOGIN);
		callButtonText.setText("로그인 진행중 입니다.");

		// Daemon flag lets the process exit without waiting for this thread.
		serverDataHandler = new ServerDataHandler();//서버 내부와 소통하기위해 핸들러 생성
		serverDataHandler.setDaemon(true);
		serverDataHandler.start(); //핸들러 돌기 시작

		// Starts the login and initial loading; it is called last, so the views, handler and
		// thread above already exist.
		new InitTreater(this).treat();//초기 처리 시작

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.e("MAINS", "ON RERQUEST PERMISSION ~~~ :: "+requestCode+" // "+Arrays.toString(permissions) );
		// Only the permission request made in onCreate is handled; other request codes are
		// ignored.
		switch(requestCode){
			case Finals.REQUEST_PERMISSION:
				boolean permitsAll = true;
				// Every result must be granted; a single denial, or an empty result array if the
				// request was cancelled, gives the opposite outcome.
				for(int i=0;i<grantResults.length;i++){
					if(grantResults[i] != PackageManager.PERMISSION_GRANTED)permitsAll = false;
				}

				if(permitsAll){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (!Settings.canDrawOverlays(getApplicationContext())) {
							Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
							startActivityForResult(intent,Finals.OVERLAY_REQUEST);// 동의 했었는지 확인
						}else{
							init();
						}
					}else{
						init();
					}
				}else{
					// Any denied permission ends the whole process instead of only finishing the
					// activity.
					System.exit(0);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("MAINS", "ON ACTIVITY RESULT ~~~ :: "+requestCode+" // "+resultCode );
		// Returning from the overlay settings screen, the permission is checked again: still not
		// allowed ends the process, allowed runs init.
		switch (requestCode){
			case Finals.OVERLAY_REQUEST:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(getApplicationContext())) {
						System.exit(0);
					}else{
						init();
					}
				}else{
					init();
				}

				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The socket is closed and the static handler and fonts are cleared, so later posts to
		// Vars.mainHandler from other screens are skipped while it is null.
		SendData.sockClose();
		
		Vars.mainHandler = null;
		Vars.fontBold = null;
		Vars.fontNormal = null;
		// Null checks cover an activity destroyed before init ran, such as after a permission
		// refusal.
		if(serverDataHandler!=null){
			serverDataHandler.stops();
			serverDataHandler = null;
		}
		if(pDialog!=null){
			pDialog.dismiss();
			pDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Sound IDs 6, 6 and 1 play on every tap, before the view id is checked.
		Vars.sPool.play(6, 15, 15, 0, 0, 1);
		Vars.sPool.play(6, 15, 15, 0, 0, 1);
		Vars.sPool.play(1, 15, 15, 0, 0, 1); //소리 재생
		Intent intent = null;
		
		switch(v.getId()){
		case R.id.mainR21://전체공지 눌렀을때
			intent = new Intent(Mains.this , NotiLists.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("WHAT", Finals.NOTI_ALL_LIST);//전체공지
			startActivity(intent);//NotiLists 생성 및 전환
			break;
			
		case R.id.mainR22://그룹공지 눌렀을때
			intent = new Intent(Mains.this , NotiLists.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("WHAT", Finals.NOTI_GROUP_LIST);//그룹공지
			startActivity(intent);
			break;
			
		case R.id.mainR41://개별공지 눌렀을때
			intent = new Intent(Mains.this , NotiLists.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("WHAT", Finals.NOTI_PRIVATE_LIST);//개별공지
			startActivity(intent);
			break;
			
		case R.id.mainR42: //나의정보 눌렀을때
			intent = new Intent(Mains.this , Infos.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
			
		case R.id.mainT61: // 콜 실행  or 콜가입 눌렀을때
			// A zero usecall means the user has not joined the call service yet, so the agreement
			// screen opens instead of the call app.
			if(UserDto.usecall==0){
				intent = new Intent(Mains.this , Agrees.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}else{
				Log.e("MAINS", "Vars.callPackageName = "+Vars.callPackageName);
				try{
					// When the package is installed, the result of opening it decides the outcome;
					// a failed open falls through to the store just like a missing install.
					boolean isInstall = Funcs.searchAppPackage(this, Vars.callPackageName);
					if(isInstall){
						Log.e("MAINS", " TRUE = "+Vars.callPackageName);
						isInstall = Funcs.openApp(this, Vars.callPackageName);
					}
					if(!isInstall){
						Log.e("MAINS", " FALSE = "+Vars.callPackageName);
						try{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+Vars.callPackageName)));
						}catch(ActivityNotFoundException anfe){
							// The market: URI needs a store app; without one, the same package
							// page opens in a browser at the web address.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+Vars.callPackageName)));
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(Mains.this, UserDto.callname+"\n시스템을 준비중입니다.\n감사합니다.", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only LOGIN and AGREE create and show a dialog; any other code leaves pDialog unchanged and
	 * shows nothing.
	 */
	private void showProgress(byte what){ //프로그램 회전 상태창

		boolean isShow = false ;
		
		if(what == Finals.LOGIN){ //로그인 처리중
			pDialog = new ProgressDialog(Mains.this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("로그인 처리중 입니다.\n잠시 기다려 주십시요.\n이 메세지가 30초 이상 표시되면 앱을 종료후"
					+ "\n다시 실행 하여 주십시요.");
			isShow = true;
		}else if(what == Finals.AGREE){ //동의 처리중
			pDialog = new ProgressDialog(Mains.this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("동의 처리중입니다.\n처리시간이 다소 소요(약30초)될수 있습니다.\n잠시 기다려 주십시요.");
			isShow = true;
		}
		
		if(isShow)pDialog.show();
	}
	
	/**
	 * Handles every message sent to Vars.mainHandler on the UI thread; the message's what field
	 * picks the branch, and arg1 carries a status or a list position.
	 */
	private class HandlerCallback implements Handler.Callback{ //핸들러 콜백 픽스

		@Override
		public boolean handleMessage(Message msg) {
			
			try{
			// The code is compared as a byte, since the constants are bytes and the message
			// carries an int.
			if((byte)msg.what == Finals.QUIT_PROC){
				finish();
			}else if(msg.what == Finals.LOGIN){ //로그인 결과
				// An arg1 of 99 means no registered member; the dialog is dismissed and the screen
				// finishes.
				if(msg.arg1==99){ //등록된 회원정보가 없습니다.
					Toast.makeText(getApplicationContext(), "["+UserDto.ridname+" 공지앱]\n등록된 회원정보가 없습니다.\n관리자에게 문의하여 주십시요.", Toast.LENGTH_SHORT).show();
					if(pDialog!=null){
						pDialog.dismiss();
						pDialog = null;
					}
					finish(); //회원정보가 없으면 종료
				}else{ //회원정보 있으면 초기화 ~~~~
					Log.e("MAINS", "UserDto.callname = "+UserDto.callname 
							 +" // UserDto.ridname = "+UserDto.ridname
							 +" // UserDto.usecall = "+UserDto.usecall	 +" //  UserDto.phonenum = "+UserDto.phonenum
							 +" //  UserDto.name = "+UserDto.name	 +" //  UserDto.bizname = "+UserDto.bizname	
							 +" //  UserDto.carnum = "+UserDto.carnum	 +" //  UserDto.catename = "+UserDto.catename
							 +" // Vars.callPackageName = "+Vars.callPackageName
							 );
					titleText.setText(UserDto.ridname);
					// Call-button rules: empty callname disables it; a name with "^" shows the
					// text after the first caret, disabled, so "X^Preparing" shows "Preparing";
					// otherwise it is enabled and labelled "join" or "run" by usecall.
					if(UserDto.callname.equals(""))
					{
						callButtonText.setText("연동된 콜시스템이 없습니다.");
						callButtonText.setEnabled(false);
					}else{
						if(UserDto.callname.indexOf("^")>=0){
							callButtonText.setText(UserDto.callname.substring(UserDto.callname.indexOf("^")+1));
							callButtonText.setEnabled(false);
						}else{
							callButtonText.setEnabled(true);
							if(UserDto.usecall==0){
								callButtonText.setText("콜 가 입");
							}else{
								callButtonText.setText("콜 실 행");
							}
						}
					}
					if(pDialog!=null){
						pDialog.dismiss();
						pDialog = null;
					}
				}
			}else if((byte)msg.what == Finals.NOTI_ALL_DETAIL || (byte)msg.what == Finals.NOTI_GROUP_DETAIL || (byte)msg.what == Finals.NOTI_PRIVATE_DETAIL //전체 그룹 개별 공지 상세
					){ 
				Log.e("MAIN", "MSG.WHAT :: "+msg.what);
				Intent intent = new Intent(Mains.this, NotiDetails.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// FROM gets the message code minus 4, and POS the list position from arg1;
				// NotiDetails picks its list by comparing FROM with both the detail and list
				// constants of each category.
				intent.putExtra("FROM", (byte)(msg.what-4));
				intent.putExtra("POS",  msg.arg1);
				startActivity(intent);
			}else if((byte)msg.what == Finals.NOTI_ALL_LIST || (byte)msg.what == Finals.NOTI_GROUP_LIST || (byte)msg.what == Finals.NOTI_PRIVATE_LIST //읽지 않은 공지 수 갱신
					){
				// Any of the three list codes refreshes all three badges from the shared unread
				// counters; a count of zero or below hides its badge.
				if(Vars.unReadAll<=0)allCountText.setVisibility(View.INVISIBLE);
				else{
					allCountText.setVisibility(View.VISIBLE);
					allCountText.setText(""+Vars.unReadAll);
				}
				if(Vars.unReadGroup<=0)groupCountText.setVisibility(View.INVISIBLE);
				else{
					groupCountText.setVisibility(View.VISIBLE);
					groupCountText.setText(""+Vars.unReadGroup);
				}
				if(Vars.unReadPrivate<=0)privateCountText.setVisibility(View.INVISIBLE);
				else{
					privateCountText.setVisibility(View.VISIBLE);
					privateCountText.setText(""+Vars.unReadPrivate);
				}
			}
			else if(msg.what == Finals.AGREE){// 12 :: 동의했음
				// An arg1 of 1 reports that the agreement finished: the dialog closes, usecall
				// becomes 1 and the button switches to "run".
				if(msg.arg1==1){
					if(pDialog!=null){
						pDialog.dismiss();
						pDialog = null;
					}
					UserDto.usecall = 1;
					callButtonText.setText("콜 실 행");
				}else{ //동의 처리 진행
					showProgress(Finals.AGREE);
					SendData.agree(Vars.imgArr);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
			// Returns true for every message, marking it as handled.
			return true;
		}
		
	}
	
}
