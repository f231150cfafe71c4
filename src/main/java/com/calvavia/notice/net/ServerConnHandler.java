/*
 * Runs a TCP client thread that connects to the server, reads the stream one byte at a time, and
 * cuts it into packets whose bytes 1 and 2 hold the total packet length, high byte first. Each
 * complete packet is copied onto Vars.rq for ServerDataHandler to parse. send() writes outgoing
 * bytes on a new thread, and Vars.isNet follows whether the connection is up.
 */
package com.calvavia.notice.net;

import android.util.Log;

import com.calvavia.notice.base.Finals;
import com.calvavia.notice.base.ICommons;
import com.calvavia.notice.base.Vars;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ServerConnHandler extends Thread implements ICommons {
	private final String TAG = getClass().getSimpleName();
	
	private boolean isKeep = false;
	private Socket sock = null;
	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	/**
	 * A packet length is a positive short, at most 32767, so a whole packet always fits in this
	 * 102400-byte buffer.
	 */
	private byte[] buff = new byte[1024 * 100];

	public ServerConnHandler() {
		Vars.isNet = false;
		Log.d(TAG, TAG + " STARTED.");
	}
	
	@Override
	public void stops() {
		isKeep = false;
		try { dos.close();	} catch (Exception se) {}
		try { dis.close();	} catch (Exception se) {}
		try { sock.close();	} catch (Exception se) {}
		dos = null;	dis = null;	sock = null;
		Vars.isNet = false;
		Log.d("SOCK", "SOCK CONN HANDLER STOPPED.");
	}

	@Override
	public void run() {
		// stops() closes any earlier connection and clears isKeep, so isKeep must be set to true
		// only after it.
		stops();
		isKeep = true;
		try {
			InetSocketAddress sockaddr = new InetSocketAddress(Finals.SERVER_IP, Finals.SERVER_PORT);
			sock = new Socket();
			sock.connect(sockaddr, 10000); 
			
			Log.e("SCH", "SERVER CONN 1");
			
			dis = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			dos = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
			
			Log.e("SCH", "SERVER CONN 2");
			
			Vars.isNet = true;
			
			int idx = 0;	//버퍼 인덱스
			short scl = 0;	//데이터패킷 길이
			byte[] tmpsc;	//데이터패킷
			int c;
			// 서버 close, 길이 오류, 수신 오류면 연결을 닫고 스레드를 끝낸다 (밖에서 stops() 했으면 그냥 끝낸다)
			try {
				while (isKeep) {
					if ((c = dis.read()) == -1) {	//서버에서 close 되었을 때
						break;
					}
					buff[idx] = (byte)c;
					if (idx == 1) {
						// Byte 1 is the high byte of the length. Example: bytes 0x00 and 0x1A give
						// 26, and a high byte of 0x80 or more makes the short negative.
						scl = (short)((buff[idx] & 0xff) << 8);
					} else if (idx == 2) {
						scl = (short)(scl | (buff[idx] & 0xff));
						if (scl < 0) {	//패킷 길이 오류
							break;
						}
					}
					// Once idx reaches scl - 1, all scl bytes are in the buffer: for scl 26 the
					// copy happens on the byte stored at idx 25, and both counters reset for the
					// next packet.
					if (scl > 0 && idx >= (scl - 1)) {	// scl 은 1부터, idx 는 0부터
						try {
							tmpsc = new byte[scl];
							System.arraycopy(buff, 0, tmpsc, 0, scl);							
							Vars.rq.add(tmpsc);	
							idx = 0; scl = 0;
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					} else {
						idx++;
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// If isKeep is already false, stops() was called from outside and has already closed
			// everything.
			if (isKeep) stops();
		} catch (Exception e) {
			e.printStackTrace();
			stops();
		}
	}
	
	public void send(final byte[] src) {
		// Each send runs on its own thread, so the caller never blocks on socket writes; a failed
		// write only clears Vars.isNet.
		new Thread() {
			public void run() {
				try {
					dos.write(src);
					dos.flush();
				} catch (Exception e) {
					Log.e ("SCH", Log.getStackTraceString(e) );
					Vars.isNet = false;
				}
			}
		}.start();
	}

}
