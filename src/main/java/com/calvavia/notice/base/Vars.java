/*
 * Process-wide static state that other classes read and write directly: UI handlers, screen
 * metrics, connection and login flags, the shared sound players, the three notice lists and their
 * unread counts.
 */
package com.calvavia.notice.base;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.calvavia.notice.dto.NotiDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Vars {

	public static Handler mainHandler;
	public static Handler notiListHandler;
	public static Handler infoHandler;

	public static int sWidth, sHeight;
	public static DisplayMetrics metrics;
	public static byte[] imgArr;
	/**
	 * SendData.setHeader restarts the connection while this is false and waits about 3 s for it to
	 * become true.
	 */
	public static boolean isNet = false;
	public static boolean isLogin = false;
	/**
	 * Encoded as UTF-8 into the login frame. When empty, the login frame is 11 bytes long.
	 */
	public static String fcmID = "";
	public static List<byte[]> rq = new ArrayList<byte[]>(Collections.synchronizedList(new ArrayList<byte[]>()));
	
	/**
	 * Managed by Funcs.doplayMedia, and set back to null after a playback error so that the next
	 * call rebuilds it.
	 */
	public static MediaPlayer mPlayer;
	/**
	 * Last stream started by Funcs.doPlaySound, 0 when none. A nonzero value is stopped before the
	 * next sound plays.
	 */
	public static int playSoundID = 0;
	public static SoundPool sPool;

	public static boolean isPlayAdvert = false;
	public static Typeface fontNormal, fontBold;

	public static List<NotiDto> notiAllList = new ArrayList<NotiDto>(Collections.synchronizedList(new ArrayList<NotiDto>()));
	public static List<NotiDto> notiGroupList = new ArrayList<NotiDto>(Collections.synchronizedList(new ArrayList<NotiDto>()));
	public static List<NotiDto> notiPrivateList = new ArrayList<NotiDto>(Collections.synchronizedList(new ArrayList<NotiDto>()));

	public static String callPackageName = "com";

	/**
	 * Unread counts for each list, held as shorts, so values above 32767 wrap.
	 */
	public static short unReadAll	= 0;
	public static short unReadGroup = 0;
	public static short unReadPrivate = 0;
}
