/*
 * Static helpers shared by the app: big-endian packing and unpacking of shorts, ints and longs in
 * byte arrays, launching or finding other installed apps, and playing sounds. SendData builds
 * request frames with the set methods. The two sound helpers work on players held in Vars
 * (mPlayer, sPool, playSoundID), so every caller shares one player and one current stream. Most
 * methods catch their own exceptions and return a fallback value rather than throwing.
 */
package com.calvavia.notice.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.calvavia.notice.net.ServerConnHandler;

import java.util.List;

public class Funcs {
	private static ServerConnHandler serverConnHandler;
	
	/**
	 * The int product and quotient are computed before 0.5 is added, so (100, 200, 300) gives
	 * 100*300/200 = 150, then 150.5, which the cast truncates to 150. A zero aconstantWidth throws
	 * ArithmeticException, and this returns 0.
	 */
	public static short getItemHeight(int aimageHeight, int aconstantWidth, int awidth) {
		try {
			return (short) (aimageHeight * awidth / aconstantWidth + 0.5);
		} catch(Exception e) {
			return 0;
		}
	}

	/**
	 * Reads eight bytes at offset as a big-endian long. Masking each byte with 0xff stops negative
	 * bytes from sign-extending into the higher bits. An offset within 8 bytes of the end throws,
	 * because nothing here catches the exception.
	 */
	public static long getLong(byte[] input, int offset) {
		return ((long) (input[offset    ] & 0xff)) << 56 |
			((long) (input[offset + 1] & 0xff)) << 48 |
			((long) (input[offset + 2] & 0xff)) << 40 |
			((long) (input[offset + 3] & 0xff)) << 32 |
			((long) (input[offset + 4] & 0xff)) << 24 |
			((long) (input[offset + 5] & 0xff)) << 16 |
			((long) (input[offset + 6] & 0xff)) << 8  |
			((long) input[offset + 7] & 0xff);
	}
	
	/**
	 * Same big-endian scheme as getLong over four bytes, so bytes 00 00 01 02 give 258.
	 */
	public static int getInt(byte[] input, int offset) {
		return (input[offset    ] & 0xff) << 24 |
			(input[offset + 1] & 0xff) << 16 |
			(input[offset + 2] & 0xff) << 8  |
			(input[offset + 3] & 0xff);
	}

	/**
	 * Two bytes, high byte first, so 0x01 0x02 gives 258. Values of 0x8000 and above come back
	 * negative after the short cast.
	 */
	public static short getShort(byte[] input, int offset){
		return (short) ((input[offset] & 0xff) << 8 |
			(input[offset + 1] & 0xff));			 	
	}
	
	/**
	 * Inverse of getLong. If the buffer is too short, the bytes up to the bad index are still
	 * written before the exception is caught and printed.
	 */
	public static void setLong(byte[] buffer, long value, int offset) {
		try {
			buffer[offset]  = (byte) ((value >> 56) & 0xFF);
			buffer[offset + 1]  = (byte) ((value >> 48) & 0xFF);
			buffer[offset + 2]  = (byte) ((value >> 40) & 0xFF);
			buffer[offset + 3]  = (byte) ((value >> 32) & 0xFF);
			buffer[offset + 4]  = (byte) ((value >> 24) & 0xFF);
			buffer[offset + 5]  = (byte) ((value >> 16) & 0xFF);
			buffer[offset + 6]  = (byte) ((value >> 8) & 0xFF);
			buffer[offset + 7]  = (byte) (value & 0xFF);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the low 32 bits of the long are written, so 0x1_0000_0005 is stored as 00 00 00 05.
	 */
	public static void setInt(byte[] buffer, long value, int offset) {
		try {
			buffer[offset] = (byte) ((value >> 24) & 0xFF); 
			buffer[offset+1] = (byte) ((value >> 16) & 0xFF); 
			buffer[offset+2] = (byte) ((value >> 8) & 0xFF); 
			buffer[offset+3] = (byte) ( value & 0xFF);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void setInt(byte[] buffer, int value, int offset) {
		try {
			buffer[offset] = (byte) ((value >> 24) & 0xFF); 
			buffer[offset+1] = (byte) ((value >> 16) & 0xFF); 
			buffer[offset+2] = (byte) ((value >> 8) & 0xFF); 
			buffer[offset+3] = (byte) ( value & 0xFF);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the low 16 bits are kept, so 258 becomes 0x01 0x02 and 65536 becomes 0x00 0x00.
	 */
	public static void setShort(byte[] buffer, int value, int offset) {
		try {
			buffer[offset] = (byte) ((value >> 8) & 0xFF); 
			buffer[offset+1] = (byte) ( value & 0xFF);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
		

	/**
	 * A null launch intent, meaning no launchable activity for the package, is turned into
	 * NameNotFoundException so that both failure paths return false.
	 */
	public static boolean openApp(Context context, String packageName) {    
        PackageManager manager = context.getPackageManager();    
        try {    
            Intent i = manager.getLaunchIntentForPackage(packageName);    
            if (i == null) {    
                throw new PackageManager.NameNotFoundException();    
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);    
            context.startActivity(i);    
			return true;
        } catch (PackageManager.NameNotFoundException e) {    
            e.printStackTrace();
			return false;
        } catch(Exception e){
			e.printStackTrace();
			return false;
		}
    }    

	public static void saveLog(String tagName, String msg){
		Log.e(tagName, msg);
	}

	/**
	 * Matches on a package name prefix, not on equality, so "com.a" also matches "com.ab". Any
	 * exception while scanning gives false.
	 */
	public static boolean searchAppPackage(Context context, String packName){
	     boolean result = false;
		 PackageManager pm = context.getPackageManager();
	     Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	     mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	     String pn = "";
	     List<ResolveInfo> pkgAppsList = pm.queryIntentActivities( mainIntent, 0);
		 try{
		 for (int i=0;i<pkgAppsList.size();i++) {
	    	 pn = pkgAppsList.get(i).activityInfo.packageName;
	    	 if(pn.startsWith(packName)) {
	    		 result = true;
	    		 break;
	    	 }
		 }
		 } catch (Exception e){
			 result = false;
		 }
	     return result;
	}
	
	/**
	 * The current player is stopped first on every call, so an empty mediaFile or doing=false just
	 * stops playback. The player is built from the raw resource only once. On each play it goes
	 * through reset, setDataSource, prepare and start, the order MediaPlayer's state machine
	 * needs. A null mediaFile throws, and the catch below releases the player.
	 */
	public static void doplayMedia(Context context, String mediaFile, boolean doing, boolean loop){
		try {
			if(Vars.mPlayer != null)
				Vars.mPlayer.stop();
	
			if(mediaFile.equals("")) {
				return;
			}
	
			if(doing) {
				if(Vars.mPlayer == null){
					Log.e("FUNCS", " Vars.mPlayer 생성 ");
					Vars.mPlayer = MediaPlayer.create(context, context.getResources().getIdentifier(mediaFile, "raw", context.getPackageName()));
				}
				Log.e("FUNCS", " Vars.mPlayer setDataSource 변경 ");
				Vars.mPlayer.reset();
				Vars.mPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/"+ "raw" + "/" + mediaFile));
				Vars.mPlayer.setVolume(15, 15);
				Vars.mPlayer.setLooping(loop);
				Vars.mPlayer.prepare();
				Vars.mPlayer.start();
			}
		} catch(Exception e){
			// The shared player is released and dropped so that the next call creates a new one.
			if(Vars.mPlayer != null) {
				Vars.mPlayer.release();
				Vars.mPlayer = null;
			}
			e.printStackTrace();
			Log.e("FUNCS", " doplayMedia Exception :: " + e.getMessage());
		}
	}

	/**
	 * Returns the SoundPool stream ID, or 0 when there is no pool or playback throws. The previous
	 * stream is stopped first, so only one sound from this helper plays at a time.
	 */
	public static int doPlaySound(int asoundID, float alefVolume, float arightVolume, int priority, int aloop, float arate, boolean isPrePlay){
		if(Vars.sPool == null){
			Log.e("FUNCS", "Vars.sPool == null");
			return 0;
		}

		if(Vars.playSoundID != 0 && Vars.sPool != null) {
			Log.e("FUNCS", "Vars.sPool.stop(Vars.playSoundID)");
			Vars.sPool.stop(Vars.playSoundID);
		}
		
		try {
			if(isPrePlay){
				// With isPrePlay, sound ID 6 is played and stopped twice before the requested
				// sound starts.
				Vars.playSoundID = Vars.sPool.play(6, 5, 5, 1, 0, 1.0f);
				Vars.sPool.stop(Vars.playSoundID);
				Vars.playSoundID = Vars.sPool.play(6, 5, 5, 1, 0, 1.0f);
				Vars.sPool.stop(Vars.playSoundID);
			}

			Vars.playSoundID = Vars.sPool.play(asoundID, alefVolume, arightVolume, priority, aloop, arate);
			Log.e("FUNCS", "Vars.playSoundID = Vars.sPool.play(asoundID, alefVolume, arightVolume, priority, aloop, arate) = " + Vars.playSoundID);
			return Vars.playSoundID;
	     } catch (Exception e) {
			return 0;
	     }
	}

}
