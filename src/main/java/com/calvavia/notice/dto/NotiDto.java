/*
 * Holds one notice record as ServerDataHandler fills it through the setters, and formats its
 * stored dates for display. Dates are whole seconds since the epoch in an int, with 0 meaning "not
 * set", and getStrDate turns one of them into text using the shared Calendar. ServerDataHandler
 * sets state to 0 when readdate is 0 and to 1 otherwise.
 */
package com.calvavia.notice.dto;

import com.calvavia.notice.base.Finals;

import java.util.Calendar;

public class NotiDto {
	
	private byte state = 0;			//공지사항 읽음 여부 -> 0:안읽음, 1:읽음
	private byte ncate = 0;
	private byte ntype = 0;
	private int regdate = 0;		//등록일 (timestamp -> int)
	private int senddate = 0;		//전달일 (timestamp -> int)
	private int readdate = 0;		//읽은일 (timestamp -> int)
	private long id = 0;			//공지 아이디
	private long tid = 0;
	/**
	 * Reused by every getStrDate call, so getStrDate needs it non-null: after clear() or
	 * setCal(null) it must be set again before formatting.
	 */
	private Calendar cal = null;	//캘린더
	private String title = "";		//'' 공지 타이틀
	private String contents = "";	//'' 공지 내용
	private String tname = "";		//'' 공지그룹 명
	private String regdatestr = "";	//'' 등록일 표시형식
	
	public NotiDto() {
		clear();
		// clear() ends by setting cal to null, so the Calendar has to be created after clear()
		// runs, not before.
		cal = Calendar.getInstance();
	}
	
	public void clear() {
		state = 0;
		ncate = 0;
		ntype = 0;
		regdate = 0;
		senddate = 0;
		readdate = 0;
		id = 0;
		tid = 0;
		title = "";
		contents = "";
		tname = "";
		regdatestr = "";
		if (cal != null) cal.clear();
		cal = null;
	}
	
	/**
	 * 날짜 입수해서 형식별 문자열 리턴
	 * @param datetype - 0:regdate, 1:senddate, 그 외:readdate
	 * @param format - H:시각 포함, 그 외에는 시간 미포함
	 * @return 날짜가 0이면 빈 문자열
	 */
	public String getStrDate(byte datetype, String format) {
		if (datetype == Finals.REGDATE) {
			if (regdate == 0) return "";
			// Multiplying by 1000L makes the product a long; 1,700,000,000 seconds times 1000 in
			// int arithmetic would overflow before reaching setTimeInMillis.
			cal.setTimeInMillis(regdate * 1000L);
		} else if (datetype == Finals.SENDDATE) {
			if (senddate == 0) return "";
			cal.setTimeInMillis(senddate * 1000L);
		} else {
			if (readdate == 0) return "";
			cal.setTimeInMillis(readdate * 1000L);
		}
		// The format code is upper-cased first, so "h" also selects the form with the time of day.
		if (format.toUpperCase().equals("H")) {
			return String.format("%d.%02d.%02d " + (cal.get(Calendar.AM_PM) == Calendar.AM 
					? "오전" : "오후") + " %02d:%02d"
				, cal.get(Calendar.YEAR)
				, (cal.get(Calendar.MONTH) + 1)
				, cal.get(Calendar.DATE)
				, cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)
				, cal.get(Calendar.MINUTE)
				);
		} else {
			return String.format("%d.%02d.%02d"
				, cal.get(Calendar.YEAR)
				, (cal.get(Calendar.MONTH) + 1)
				, cal.get(Calendar.DATE)
				);
		}
	}
	
	public byte getState() {
		return state;
	}
	public void setState(byte state) {
		this.state = state;
	}
	public byte getNcate() {
		return ncate;
	}
	public void setNcate(byte ncate) {
		this.ncate = ncate;
	}
	public byte getNtype() {
		return ntype;
	}
	public void setNtype(byte ntype) {
		this.ntype = ntype;
	}
	public int getRegdate() {
		return regdate;
	}
	public void setRegdate(int regdate) {
		this.regdate = regdate;
	}
	public int getSenddate() {
		return senddate;
	}
	public void setSenddate(int senddate) {
		this.senddate = senddate;
	}
	public int getReaddate() {
		return readdate;
	}
	public void setReaddate(int readdate) {
		this.readdate = readdate;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public Calendar getCal() {
		return cal;
	}
	public void setCal(Calendar cal) {
		this.cal = cal;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public String getTname() {
		return tname;
	}
	public void setTname(String tname) {
		this.tname = tname;
	}
	public String getRegdatestr() {
		return regdatestr;
	}
	public void setRegdatestr(String regdatestr) {
		this.regdatestr = regdatestr;
	}

}
