/*
 * Constants for the server connection, Android request codes and the byte codes of the request
 * frames. SendData uses STX_PHONE, AGREE and ETX to mark where a frame starts and ends, and LOGIN
 * and NOTI_READ as command codes.
 */
package com.calvavia.notice.base;

public class Finals {
	/*
	 * Center 연결정보
	 */
	public static String SERVER_IP = "203.0.113.10";
	public static int SERVER_PORT = 8173;
	/**
	 * Request codes for permission and overlay requests, each kept distinct so that results can be
	 * matched to the request that caused them.
	 */
	public static final int REQUEST_PERMISSION = 10001;
	public static final int OVERLAY_REQUEST = 10002;

	/*
	 * 전문구조 시작
	 */
	public static final byte STX_PHONE = (byte) 2;
	/**
	 * First byte of the frame: STX_PHONE opens the standard frames that SendData builds.
	 */
	public static final byte STX_SERVER = (byte) 5;
	public static final byte QUIT_PROC = (byte) 99;
	public static final byte APP_START = (byte) 101;
	public static final byte LOGIN = (byte) 11;
	public static final byte NOTI_ALL_LIST	= (byte) 13;
	public static final byte NOTI_GROUP_LIST = (byte) 14;
	public static final byte NOTI_PRIVATE_LIST = (byte) 15;
	public static final byte NOTI_READ = (byte) 16;
	public static final byte NOTI_ALL_DETAIL = (byte) 17;
	public static final byte NOTI_GROUP_DETAIL = (byte) 18;
	public static final byte NOTI_PRIVATE_DETAIL = (byte) 19;
	public static final byte AGREE = (byte) 12;

	/**
	 * Always written as the final byte of every frame that SendData.setHeader sends.
	 */
	public static final byte ETX = (byte) 3;

	// Date
	public static final byte REGDATE = 0;
	public static final byte SENDDATE = 1;
	public static final byte READDATE = 2;
	
}
