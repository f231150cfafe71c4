/*
 * Runs the app's start-up steps in a fixed order. It stores the package version code in
 * UserDto.ver and builds the shared screen, font and sound state through LoadSoundTreater when no
 * sound pool exists yet. It then asks Firebase Messaging for the device token and calls
 * SendData.login once a non-empty token comes back.
 */
package com.calvavia.notice.treater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calvavia.notice.base.SendData;
import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.UserDto;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class InitTreater {
	private Context context = null;

	public InitTreater(Context context) {
		this.context = context;
	}

	public void treat() {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			// versionCode is cut down to a short, and a failed lookup falls back to version 1.
			UserDto.ver = (short) pi.versionCode;
		} catch (Exception e) {
			UserDto.ver = 1;
		}
		if(Vars.sPool == null) {
			LoadSoundTreater treater = new LoadSoundTreater(context);
			treater.treat();
		}

		try {
			// The token arrives on a listener after treat has returned, so Vars.fcmID may still be
			// unset when the caller carries on. A failed task throws from getResult, the catch
			// drops it, and no login is made.
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					try {
						Vars.fcmID = task.getResult();
						Log.e("MAINS", "FCMID :: " + Vars.fcmID);
						if(Vars.fcmID != null && !Vars.fcmID.equals("")) {
							SendData.login();
						}
					} catch(Exception e) {}
				}
			});
		} catch(Exception pe) {}
	}
}
