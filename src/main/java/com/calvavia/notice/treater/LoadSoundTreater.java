/*
 * Fills the static state in Vars, UserDto and Finals that the screens and messaging code read:
 * screen size, the two typefaces, the line's phone number, server address and port, and an alarm
 * SoundPool holding six sound resources. Callers run it only when Vars.sPool is null, so it
 * normally runs once per process. The fonts are created only while they are still null, but every
 * other value is rebuilt on each call.
 */
package com.calvavia.notice.treater;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.calvavia.notice.R;
import com.calvavia.notice.base.Finals;
import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.UserDto;

public class LoadSoundTreater {
	private Context context = null;

	public LoadSoundTreater(Context context) {
		this.context = context;
	}

	public void treat() {
		// Screen width and height in pixels are kept in Vars.sWidth and Vars.sHeight, and the
		// screens size their square controls from sHeight.
		Vars.metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(Vars.metrics);
		Vars.sWidth = Vars.metrics.widthPixels;
		Vars.sHeight = Vars.metrics.heightPixels;

		if(Vars.fontNormal == null) {
			Vars.fontNormal = Typeface.createFromAsset(context.getAssets(), "Youth.ttf");
		}
		if(Vars.fontBold == null) {
			Vars.fontBold = Typeface.createFromAsset(context.getAssets(), "NANUMGOTHICEXTRABOLD.TTF.MP3");
		}
		try {
			TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			UserDto.phonenum = tMgr.getLine1Number();
			// Convert a country-code prefixed number to the local 0-prefixed form
			if(!UserDto.phonenum.startsWith("010")) {
				UserDto.phonenum = "0" + UserDto.phonenum.substring(3);
			}
			// Example: "+821012345678" loses its first three characters and becomes "01012345678",
			// which parses to 1012345678 with the leading zero dropped; Infos adds the zero back
			// for display. A null number or any parse failure lands in the catch, which leaves an
			// empty number and pnum 0.
			UserDto.pnum = Integer.parseInt(UserDto.phonenum);
		} catch(Exception pe) {
			Log.e("INIT", Log.getStackTraceString(pe));
			UserDto.phonenum = "";
			UserDto.pnum = 0;
		}
		Log.e("INIT", "USER PNUM :: " + UserDto.pnum);

		// The server IP can be overridden through the notice.server.ip system property; otherwise
		// the built-in default is used.
		Finals.SERVER_IP = System.getProperty("notice.server.ip", "203.0.113.10");
		Finals.SERVER_PORT = 8164;
		Vars.callPackageName = "com.calvavia.driver.incheon";

		// API 21 and later build the pool with alarm usage attributes, while older versions use
		// the constructor with the alarm stream; both allow three streams at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setMaxStreams(3).setAudioAttributes(audioAttrib);
			Vars.sPool = builder.build();

		} else {
			Vars.sPool = new SoundPool(3, AudioManager.STREAM_ALARM, 0);
		}
		// The order of these loads matters because Infos plays ids 1 and 6, which match button and
		// dummy when the pool numbers its sounds in load order.
		Vars.sPool.load(context, R.raw.button, 1);
		Vars.sPool.load(context, R.raw.upgrade, 1);
		Vars.sPool.load(context, R.raw.notice, 1);
		Vars.sPool.load(context, R.raw.notify, 1);
		Vars.sPool.load(context, R.raw.ecalls, 1);
		Vars.sPool.load(context, R.raw.dummy, 1);
	}
}
