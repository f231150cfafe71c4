/*
 * Builds request frames in one shared static buffer and sends them through a ServerConnHandler
 * that is restarted whenever Vars.isNet is false. Each public method allocates src and writes its
 * payload, then calls setHeader. setHeader fills in the header and trailer, waits for the
 * connection, sends the frame and clears src.
 */
package com.calvavia.notice.base;

import android.util.Log;

import com.calvavia.notice.dto.UserDto;
import com.calvavia.notice.net.ServerConnHandler;

public class SendData {
	private static ServerConnHandler serverConnHandler;
	private static byte src[] = null;

	public static void sockClose(){
		try{
		if(serverConnHandler != null){
			serverConnHandler.stops();
			serverConnHandler = null;
		}
		}catch(Exception e){
			Log.e("SENDDATA", Log.getStackTraceString(e));
		}
	}

	/**
	 * Standard frame: [0] STX_PHONE, [1..2] total length, [3] command, [4..7] pnum, last byte ETX.
	 * AGREE frame: [0] AGREE, [1..4] length as an int, [5..8] pnum, last byte ETX.
	 */
	private static void setHeader(byte command) {
		if(src==null)
			return;

		try {
			if(!Vars.isNet) {
				sockClose();
				serverConnHandler = new ServerConnHandler();
				serverConnHandler.start();
			}
		}catch(Exception e){
			Log.e("SENDDATA", "setHeader Exception = " + Log.getStackTraceString(e));
		}

		// Polls up to 31 times at 100 ms, about 3.1 s. If still offline, it returns without
		// sending and src is not cleared.
		short loop = 0;
		while(!Vars.isNet){
			loop++;
			try{ Thread.sleep(100); }catch(Exception e3){}
			if(loop > 30)
				break;
		}
		
		if(!Vars.isNet){
			return;
		}
		
		if(command == Finals.AGREE) {
			src[0] = Finals.AGREE;
			Funcs.setInt(src, src.length, 1);
			Funcs.setInt(src, UserDto.pnum, 5);
		} else {
			src[0] = Finals.STX_PHONE;
			Funcs.setShort(src, src.length, 1);
			src[3] = command;
			Funcs.setInt(src, UserDto.pnum, 4);
		}
		src[src.length -1] = Finals.ETX;

		serverConnHandler.send(src);
		src = null;
	}
		
	public static void login() {
		byte databuf[] = null;
		try { databuf = Vars.fcmID.getBytes("UTF-8"); }catch(Exception e){}
		
		// 8-byte header, ver at 8..9, FCM ID from index 10, ETX last. A 5-byte ID gives a 16-byte
		// frame.
		src = new byte[databuf.length + 11];
		Funcs.setShort(src, UserDto.ver, 8);

		System.arraycopy(databuf, 0, src, 10, databuf.length);

		setHeader(Finals.LOGIN);
	}

	public static void shortData(byte datatype){
		// Header plus ETX only, with no payload.
		src = new byte[9];
		setHeader(datatype);
	}

	public static void notiRead(long nno){
		try {
			// 8-byte header, nno at 8..15, ETX at 16.
			src = new byte[17];
			Funcs.setInt(src, UserDto.pnum, 4);
			Funcs.setLong(src, nno, 8);
			setHeader(Finals.NOTI_READ);
		}catch(Exception e){
			Log.e("SENDDATA", "notiRead Exception :: " + e.getMessage());
		}
	}

	public static void agree(byte[] agreeByte){
		// 9-byte AGREE header, image from index 9, ETX last. A 1000-byte image gives a 1010-byte
		// frame.
		src = new byte[agreeByte.length + 10];
		System.arraycopy(agreeByte, 0, src, 9, agreeByte.length);
		setHeader(Finals.AGREE);
	}
}
