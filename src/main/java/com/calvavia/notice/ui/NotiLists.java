/*
 * Shows one of three notice lists (all, group or private), chosen by the byte "WHAT" intent extra,
 * by copying the matching shared list from Vars into a local list that backs an ArrayAdapter.
 * onCreate wires the header and send buttons and publishes a Handler in Vars.notiListHandler, so
 * other code can switch the list kind by message. onResume and that handler both call setData,
 * which refills the list, sets the header title and schedules a refresh. Tapping a row sends its
 * position to Vars.mainHandler with a detail code matching the current kind, and onDestroy clears
 * the published handler.
 */
package com.calvavia.notice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvavia.notice.R;
import com.calvavia.notice.base.Finals;
import com.calvavia.notice.base.SendData;
import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.NotiDto;

import java.util.ArrayList;
import java.util.List;

public class NotiLists extends Activity {
	/**
	 * Current list kind. It is Finals.NOTI_ALL_LIST when the intent has no "WHAT" extra, and
	 * setData treats any value other than group or all as the private list.
	 */
	private byte what = 0;
	private TextView backButton = null;
	private TextView headerText = null;	
	private TextView sendButton = null;	
	private ListView listView = null;	
	private NotiListAdapter notiListAdapter = null;	
	/**
	 * The adapter is built over this same instance, so setData clears and refills it rather than
	 * replacing it.
	 */
	private List<NotiDto> list = new ArrayList<NotiDto>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);	
		// Published here and set back to null in onDestroy; messages sent through it re-run
		// setData on this activity.
		Vars.notiListHandler = new Handler(new HandlerCallback());		
		what = getIntent().getByteExtra("WHAT", Finals.NOTI_ALL_LIST);
		list.clear();
		if(what == Finals.NOTI_GROUP_LIST) list.addAll(Vars.notiGroupList);
		else if(what == Finals.NOTI_PRIVATE_LIST) list.addAll(Vars.notiPrivateList);
		else list.addAll(Vars.notiAllList);

		listView = findViewById(R.id.notiLV01);
		backButton = findViewById(R.id.notiT11);
		headerText = findViewById(R.id.notiT12);
		sendButton = findViewById(R.id.notiT13);
		View.OnClickListener headerClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both header views play these sound-pool entries and then close the screen.
				Vars.sPool.play(6, 15f, 15f, 0, 0, 1f);
				Vars.sPool.play(6, 15f, 15f, 0, 0, 1f);
				Vars.sPool.play(1, 15f, 15f, 0, 0, 1f);
				finish();
			}
		};
		backButton.setOnClickListener(headerClick);
		headerText.setOnClickListener(headerClick);
		View.OnClickListener sendClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				Vars.sPool.play(6, 15f, 15f, 0, 0, 1f);
				Vars.sPool.play(6, 15f, 15f, 0, 0, 1f);
				Vars.sPool.play(1, 15f, 15f, 0, 0, 1f);
				// Passes the current kind byte to SendData.shortData.
				SendData.shortData(what);
			}
		};
		sendButton.setOnClickListener(sendClick);		
		int actionBarHeight = 0;
		try {
			// Converts 48 dp to pixels for the display density; if this throws, the height stays
			// 0.
			actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, this.getResources().getDisplayMetrics());
		} catch(Exception e) { }
		// The back button becomes a square one eleventh of the remaining height, e.g. sHeight 1920
		// and a 144 px bar give (1920-144)/11 = 161 px.
		int buttonWidth = (Vars.sHeight - actionBarHeight) / 11;
		backButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonWidth));
		headerText.setTypeface(Vars.fontBold);
		sendButton.setTypeface(Vars.fontBold);
		setData();
	}
	
	private void setData() {	
		list.clear();
		// Each branch returns early when its shared list is null, leaving the local list empty and
		// skipping the refresh.
		if(what == Finals.NOTI_ALL_LIST) {//<<전체공지사항
			if(Vars.notiAllList != null && backButton != null) {
				headerText.setText("전체공지사항");
				list.addAll(Vars.notiAllList);
			} else return;
		} else if(what == Finals.NOTI_GROUP_LIST) {//<<그룹공지사항
			if(Vars.notiGroupList != null && backButton != null) {
				headerText.setText("그룹공지사항");
				list.addAll(Vars.notiGroupList);
			} else return;
		} else {//<<개별공지사항
			if(Vars.notiPrivateList != null && backButton != null) {
				headerText.setText("개별공지사항");
				list.addAll(Vars.notiPrivateList);
			} else return;		
		} 
		// The adapter is created once and reused; later calls only notify it.
		if(notiListAdapter == null) {
			notiListAdapter = new NotiListAdapter();
			listView.setAdapter(notiListAdapter);
		}
		// updateUI notifies the adapter of the refilled list and focuses the ListView.
		runOnUiThread(updateUI);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Vars.notiListHandler = null;
	}
	
	/*********************** ListView adapter ***********************/
	class ViewWrapper {
		View itemView = null;
		LinearLayout layout = null;
		TextView statusView = null;
		TextView nameView = null;
		TextView dateView = null;
		TextView titleView = null;
		ViewWrapper(View item) { 
			itemView = item; 
		}
		LinearLayout getL1() { 
			if(layout == null) layout = itemView.findViewById(R.id.notisL01); 
			return layout; 
		}		
		TextView getT1() { 
			if(statusView == null) statusView = itemView.findViewById(R.id.notisT01); 
			return statusView; 
		}
		TextView getT2() { 
			if(nameView == null) nameView = itemView.findViewById(R.id.notisT02); 
			nameView.setTypeface(Vars.fontBold);
			return nameView;
		}
		TextView getT3() { 
			if(dateView == null) dateView = itemView.findViewById(R.id.notisT03); 
			dateView.setTypeface(Vars.fontNormal);
			return dateView;
		}
		TextView getT11() { 
			if(titleView == null) titleView = itemView.findViewById(R.id.notisT11); 
			titleView.setTypeface(Vars.fontBold);
			return titleView;
		}
		
	}	
	/**
	 * Backed by the activity's list field, so refilling that list and notifying is enough to
	 * redraw.
	 */
	class NotiListAdapter extends ArrayAdapter<NotiDto> {
		ViewWrapper wrap = null;	
		NotiListAdapter() {
			super(NotiLists.this, R.layout.notice_struct, list);
		}		
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			try {
				// A new row gets a wrapper stored as its tag; a recycled row takes its wrapper
				// back from the tag.
				if(convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.notice_struct, parent, false);	
					wrap = new ViewWrapper(convertView);
					convertView.setTag(wrap);
				} else wrap = (ViewWrapper)convertView.getTag();
				
				final NotiDto dto = list.get(pos);
				// The listener is replaced on each bind so that it captures this row's position.
				wrap.getL1().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Vars.sPool.play(6, 15f, 15f, 0, 0, 1f);
						Vars.sPool.play(6, 15f, 15f, 0, 0, 1f);
						Vars.sPool.play(1, 15f, 15f, 0, 0, 1f);
						Log.e("NL", "WHAT :: " + what + " // POS :: " + pos + " // SIZE :: " + Vars.notiAllList.size() + " // " + Vars.notiGroupList.size() + " // " + Vars.notiPrivateList.size());
						// The position goes out as arg1, and each kind sends only when its shared
						// list is non-empty.
						if(what == Finals.NOTI_ALL_LIST && Vars.notiAllList.size() > 0) Vars.mainHandler.obtainMessage(Finals.NOTI_ALL_DETAIL, pos, 0).sendToTarget();
						else if(what == Finals.NOTI_GROUP_LIST && Vars.notiGroupList.size() > 0) Vars.mainHandler.obtainMessage(Finals.NOTI_GROUP_DETAIL, pos, 0).sendToTarget();
						else if(what == Finals.NOTI_PRIVATE_LIST && Vars.notiPrivateList.size() > 0) Vars.mainHandler.obtainMessage(Finals.NOTI_PRIVATE_DETAIL, pos, 0).sendToTarget();
					}					
				});				
				// A readdate of 0 shows the unread icon.
				if(dto.getReaddate() == 0) wrap.getT1().setBackgroundResource(R.drawable.mail_unread);
				else wrap.getT1().setBackgroundResource(R.drawable.mail_read);
				// An empty tname shows "전 체" in place of a name.
				if(dto.getTname().equals("")) wrap.getT2().setText("전 체");
				else wrap.getT2().setText(dto.getTname());
				wrap.getT3().setText(dto.getStrDate(Finals.SENDDATE, "D"));
				wrap.getT11().setText(dto.getTitle());				
			} catch(Exception e) { }			
			return convertView;
		}
	}
	
	/*********************** Handler ***********************/	
	//공지 목록 화면의 핸들러: 목록 종류 변경 메시지 처리
	private class HandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				// Other message codes are ignored, and every message is reported as handled.
				if(msg.what == Finals.NOTI_ALL_LIST || msg.what == Finals.NOTI_GROUP_LIST || msg.what == Finals.NOTI_PRIVATE_LIST) {//<<전체/그룹/개별공지사항
					what = (byte)msg.what;	
					Log.e("NL", "WHAT :: " + what);
					setData();
				}
			} catch(Exception e) { e.printStackTrace(); }
			return true;
		}
	}
	//UI 스레드
	private Runnable updateUI = new Runnable() {
		@Override
		public void run() {		
			notiListAdapter.notifyDataSetChanged();
			listView.requestFocus();
		}
	};
}
