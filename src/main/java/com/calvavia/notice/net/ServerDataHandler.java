/*
 * Polls Vars.rq on its own thread, checks each packet's start and end marker bytes, and dispatches
 * on byte 3. A login reply fills UserDto; a notice-list reply rebuilds one of three Vars lists and
 * its unread counter. Results reach the UI as Handler messages. On the first connection the
 * replies chain requests (all, then group, then private) and the socket closes after the private
 * list; later, every list reply closes the socket.
 */
package com.calvavia.notice.net;

import android.util.Log;

import com.calvavia.notice.base.Finals;
import com.calvavia.notice.base.Funcs;
import com.calvavia.notice.base.ICommons;
import com.calvavia.notice.base.SendData;
import com.calvavia.notice.base.Vars;
import com.calvavia.notice.dto.NotiDto;
import com.calvavia.notice.dto.UserDto;

public class ServerDataHandler extends Thread implements ICommons {
	private final String TAG = getClass().getSimpleName();
	
	private byte[] sc = null;
	private boolean isKeep = true;
	
	public ServerDataHandler() {
		System.out.println(TAG + " Started.");
	}
	
	public void stops() {
		isKeep = false;
		System.out.println(TAG + " Stopped.");
	}
	
	@Override
	public void run() {
		while (isKeep) {
			// Drains the queue one packet at a time with a 1 ms pause, then sleeps 10 ms while it
			// is empty.
			while (Vars.rq != null && Vars.rq.size() > 0 && isKeep) {
				sc = Vars.rq.remove(0);
				short scl = (short) sc.length;
				
				// Packets without both marker bytes are dropped without notice.
				if (sc[0] == Finals.STX_SERVER && sc[scl - 1] == Finals.ETX) {	//패킷 시작(5), 끝(3) 바이트 확인
					String rd = "";
					System.out.println("REC DATA LEN :: " + scl);
					for(byte b : sc) rd += String.format("%02X ", b);
					System.out.println("REC DATA :: " + rd);
				
					try {
						if (sc[3] == Finals.LOGIN) {	//로그인 callback
							login();
						} else if (sc[3] == Finals.NOTI_ALL_LIST		//전체 공지사항 list
								|| sc[3] == Finals.NOTI_GROUP_LIST		//그룹 공지사항 list
								|| sc[3] == Finals.NOTI_PRIVATE_LIST) {	//개별 공지사항 list
							notiList();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				sc = null;
				try { Thread.sleep(1); } catch (Exception e2) {}
			}
			try { Thread.sleep(10); } catch (Exception e1) {}
		}
		stops();
	}
	
	/**
	 * 로그인 user정보 처리
	 */
	private void login() {
		if (sc == null) {
			Log.e("SDH", " sc = null");
			return;
		}
		// A 5-byte login reply means failure; the main handler gets LOGIN with arg1 99.
		if (sc.length == 5) {
			Log.e("SDH", "sc.length == 5");
			if (Vars.mainHandler != null) {
				Vars.mainHandler.obtainMessage(Finals.LOGIN, 99, 0).sendToTarget();	//resultCD : 99(실패)
			}
		} else {
			// Layout: user id at offset 4 (8 bytes), leader id at 12 (8), regdate at 20 (4),
			// agreedate at 24 (4), usecall at 28, then text.
			UserDto.id = Funcs.getLong(sc, 4);
			UserDto.rid = Funcs.getLong(sc, 12);
			UserDto.regdate = Funcs.getInt(sc, 20);
			UserDto.agreedate = Funcs.getInt(sc, 24);
			UserDto.usecall = sc[28];
			
			String[] tmparr = null;
			String tmp = "";
			// length - 30 leaves out the 29 header bytes and the trailing end byte: a 100-byte
			// reply gives 70 text bytes, offsets 29 to 98.
			try { tmp = new String(sc, 29, (short) (sc.length - 30), "UTF-8"); } catch(Exception e) {}
			//이름`리더명`사업자명`차량번호`차종명`콜명`그룹건수`그룹아이디,그룹명|그룹아이디,그룹명|...
			tmparr = tmp.split("[`]", 8);
			UserDto.name = tmparr[0];
			UserDto.ridname = tmparr[1];
			UserDto.bizname = tmparr[2];
			UserDto.carnum = tmparr[3];
			UserDto.catename = tmparr[4];
			UserDto.callname = tmparr[5];
			
			short scount = Short.parseShort(tmparr[6]);
			UserDto.gidMap.clear();
			if (scount > 0) {
				// The limit caps the pieces at scount, so any extra '|' stays in the last piece;
				// "7,A|9,B" with count 2 gives "7,A" and "9,B".
				tmparr = tmparr[7].split("[|]", scount);
				for (String lstr : tmparr) {
					// Limit 2 keeps commas inside a group name.
					String[] abc = lstr.split("[,]", 2);
					UserDto.gidMap.put(Long.parseLong(abc[0]), abc[1]);
				}
			}
						
			if (!Vars.isLogin) {	//초기 접속 시에는 전체 list 요구
				// Starts the first-login chain that notiList() continues.
				SendData.shortData(Finals.NOTI_ALL_LIST);
			}
			
			//로그인 정보 수신 노티
			if (Vars.infoHandler != null) {
				Vars.infoHandler.obtainMessage(Finals.LOGIN, 0, 0).sendToTarget();
			}
			
			//회원정보 노티
			if (Vars.mainHandler != null) {
				Vars.mainHandler.obtainMessage(Finals.LOGIN, 0, 0).sendToTarget();
			}
		}
	}

	/**
	 * 공지사항 조회내역 처리 (13:전체, 14:그룹, 15:개별)
	 */
	private void notiList() {
		// Only the list named by this reply and its unread counter are reset; the other two keep
		// their contents.
		if (sc[3] == Finals.NOTI_GROUP_LIST) {
			Vars.notiGroupList.clear();
			Vars.unReadGroup = 0;
		} else if (sc[3] == Finals.NOTI_PRIVATE_LIST) {
			Vars.notiPrivateList.clear();
			Vars.unReadPrivate = 0;
		} else {
			Vars.notiAllList.clear();
			Vars.unReadAll = 0;
		}
		
		
		NotiDto notidto;
		String[] tmparr = null;
		String tmp = "";
		short tmpshort = 0;
		short startPos = 5;
		// sc[4] is the record count as a signed byte, so at most 127 records are read. Each record
		// is 8-byte id, 4-byte senddate, 4-byte readdate, one skipped byte, 2-byte text length,
		// then the text.
		for (byte i = 0; i < sc[4]; i++) {
			notidto = new NotiDto();
			notidto.setId(Funcs.getLong(sc, startPos));
			startPos += 8;	//8
			notidto.setSenddate(Funcs.getInt(sc, startPos));
			startPos += 4;	//12
			notidto.setReaddate(Funcs.getInt(sc, startPos));
			startPos += 4;	//16
			// A readdate of 0 marks the notice unread and adds it to the counter for this list
			// type.
			if (notidto.getReaddate() == 0) {
				notidto.setState((byte) 0);
				if (sc[3] == Finals.NOTI_ALL_LIST) {
					Vars.unReadAll++;
				} else if (sc[3] == Finals.NOTI_GROUP_LIST) {
					Vars.unReadGroup++;
				} else {
					Vars.unReadPrivate++;
				}
			} else {
				notidto.setState((byte) 1);
			}
			startPos += 1;	//17, 1바이트 건너뜀
						
			tmpshort = Funcs.getShort(sc, startPos);
			startPos += 2;	//19
			try { tmp = new String(sc, startPos, tmpshort, "UTF-8"); } catch(Exception e) {tmp = "`";}
			// Example: the first record starts at 5, so its text length is at 21 and its text at
			// 23; with 30 text bytes the next record starts at 53.
			startPos += tmpshort;
			//공지그룹명`제목`내용
			System.out.println("NOTI_LIST TMP :: " + tmp);
			// Limit 3 keeps any backticks inside the contents field.
			tmparr = tmp.split("[`]", 3);
			notidto.setTname(tmparr[0]);
			notidto.setTitle(tmparr[1]);
			notidto.setContents(tmparr[2]);
						
			if (sc[3] == Finals.NOTI_GROUP_LIST) {
				Vars.notiGroupList.add(notidto);
			} else if (sc[3] == Finals.NOTI_PRIVATE_LIST) {
				Vars.notiPrivateList.add(notidto);
			} else {
				Vars.notiAllList.add(notidto);
			}			
		}
		//각 공지사항 화면 구현 처리
		if (Vars.mainHandler != null) {
			// The message's what is the list type byte, so the receiver can tell which list
			// changed.
			Vars.mainHandler.obtainMessage(sc[3], 0, 0).sendToTarget();
		}
		
		//최초실행시 로그인 후 전체, 그룹, 개별 공지사항을 다 요청한 후 sock을 close한다.
		if (!Vars.isLogin) {
			if (sc[3] == Finals.NOTI_PRIVATE_LIST) {
				Vars.isLogin = true;
				SendData.sockClose();
			} else if (sc[3] == Finals.NOTI_ALL_LIST) {
				SendData.shortData(Finals.NOTI_GROUP_LIST);
			} else if (sc[3] == Finals.NOTI_GROUP_LIST) {
				SendData.shortData(Finals.NOTI_PRIVATE_LIST);
			}
		} else {
			// After the first login, each list reply closes the socket and also notifies
			// notiListHandler.
			SendData.sockClose();
			if (Vars.notiListHandler != null) {				
				Vars.notiListHandler.obtainMessage(sc[3], 0, 0).sendToTarget();
			}
		}
		
	}
}
