package com.calvavia.notice.svc;

import android.content.Intent;
import android.util.Log;

import com.calvavia.notice.base.Finals;
import com.calvavia.notice.base.Funcs;
import com.calvavia.notice.base.SendData;
import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.NotiDto;
import com.calvavia.notice.treater.LoadSoundTreater;
import com.calvavia.notice.ui.NotiDetails;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {
	public FcmMessagingService() {
		super();
	}

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		Vars.fcmID = s;
		if(Vars.mainHandler != null) {
			SendData.login();
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage msgIn) {
		msgIn.getFrom();
		Map<String, String> data = msgIn.getData();
		Log.e("FCM", data.toString());
		try {
			String code = data.get("CODE");
			// A CODE other than AGREE, or an AGREE while Mains is not up, ends here with no further
			// work. A missing CODE makes toString throw NullPointerException, which is what sends the
			// message into the catch below.
			if(code.toString().equals("AGREE") && Vars.mainHandler != null) {
				Vars.mainHandler.obtainMessage(Finals.AGREE, 1, 0).sendToTarget();
			}
		} catch(Exception pe) {
			// Messages without a CODE field are treated as notices
			if(Vars.sPool == null) {
				// Loads the screen metrics, fonts and sounds when they have not been set up in
				// this process yet.
				Funcs.saveLog("NDT", "LoadSoundTreater treater = new LoadSoundTreater(this); ");
				LoadSoundTreater treater = new LoadSoundTreater(this);
				treater.treat();
			}
			NotiDto ndt = new NotiDto();
			// If one field fails to decode or parse, the later fields keep their defaults, but the
			// notice is still filed and shown.
			try {
				ndt.setId(Long.parseLong(URLDecoder.decode(data.get("ID").toString(), "UTF-8")));
				ndt.setTitle(URLDecoder.decode(data.get("TITLE").toString(), "UTF-8"));
				ndt.setContents(URLDecoder.decode(data.get("CONTENTS").toString(), "UTF-8"));
				ndt.setNtype(Byte.parseByte(URLDecoder.decode(data.get("NTYPE").toString(), "UTF-8")));
				ndt.setRegdate(Integer.parseInt(URLDecoder.decode(data.get("REGDATE").toString(), "UTF-8")));
				ndt.setRegdatestr(URLDecoder.decode(data.get("REGDATESTR").toString(), "UTF-8"));
				ndt.setTname(URLDecoder.decode(data.get("TNAME").toString(), "UTF-8"));
			} catch(Exception e) {
				Log.e("FCM", Log.getStackTraceString(e));
			}
			// NTYPE 0 goes to the "all" list and 1 to the group list. Any other value goes to the
			// private list. Inserting at index 0 keeps the newest notice first.
			if(ndt.getNtype() == 0) {
				Vars.notiAllList.add(0, ndt);
			} else if(ndt.getNtype() == 1) {
				Vars.notiGroupList.add(0, ndt);
			} else {
				Vars.notiPrivateList.add(0, ndt);
			}
			Log.e("FCM", "Intent ints = new Intent(this, NotiDetails.class)");
			Intent ints = new Intent(this, NotiDetails.class);
			ints.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FROM is NTYPE plus NOTI_ALL_DETAIL, so NTYPE 1 gives NOTI_GROUP_DETAIL. POS 0 points at the
			// index the notice was just inserted at.
			ints.putExtra("FROM", (byte) (ndt.getNtype() + Finals.NOTI_ALL_DETAIL));
			ints.putExtra("POS", 0);
			startActivity(ints);
		}

	}
}
