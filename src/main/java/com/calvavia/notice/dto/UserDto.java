/*
 * Keeps the logged-in user's profile in static fields, so every part of the app shares one copy.
 * ServerDataHandler.login() writes them from the login reply and rebuilds gidMap.
 */
package com.calvavia.notice.dto;

import java.util.HashMap;

public class UserDto {
	
	public static byte usecall = 0;
	public static short ver = 1;		//버전
	public static int pnum = 0;
	public static int regdate = 0;		//등록일 (timestamp -> int)
	public static int agreedate = 0;	//동의서 확인일(timestamp -> int)
	public static long rid = 0;			//리더아이디
	public static long id = 0;			//유저아이디
	public static long bid = 0;			//사업자아이디
	public static String phonenum = "";	//'' 핸드폰번호
	public static String name = "";		//'' 사용자명
	public static String ridname = "";	//'' 리더명
	public static String bizname = "";	//'' 사업자명
	public static String carnum = "";	//'' 차량번호
	public static String catename = "";	//'' 차종명
	public static String callname = "";	//'' 콜 이름
	/**
	 * Maps group id to group name; login() clears it and refills it from the reply's group list.
	 */
	public static HashMap<Long, String> gidMap = new HashMap<Long, String>();	//그룹아이디, 그룹명
	
	public UserDto() {
		// Because every field is static, constructing any UserDto wipes the profile currently
		// shared by the whole app; clear() also sets ver to 0, not its initial 1.
		clear();
	}
	
	public void clear() {
		usecall = 0;
		ver = 0;
		pnum = 0;
		regdate = 0;
		agreedate = 0;
		rid = 0;
		id = 0;
		bid = 0;
		phonenum = "";
		name = "";
		ridname = "";
		bizname = "";
		carnum = "";
		catename = "";
		callname = "";
		gidMap.clear();
	}
	
	

}
