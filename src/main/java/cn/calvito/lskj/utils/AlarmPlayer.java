/*
 * Plays the alarm sound through one shared MediaPlayer: getInstance must run first to create it,
 * play starts it, and stop or release frees it.
 */
package cn.calvito.lskj.utils;

import android.app.Activity;
import android.media.MediaPlayer;

import com.huayilighting.smart.R;

public class AlarmPlayer {

	public static MediaPlayer player;
	
	private static AlarmPlayer instance;
	private AlarmPlayer(Activity context){
		player=MediaPlayer.create(context, R.raw.warming);
	}
	
	public static AlarmPlayer getInstance(Activity context){
		if (instance==null){
			instance=new AlarmPlayer(context);
		}
		return instance;
	}
	
	public static void play(){
		if (player!=null){
			player.start();
		}
	}
	
	public static void stop(){
		if (player!=null){
			if (player.isPlaying()){
				player.stop();
			}
		}
		release();
	}
	
	public static void release(){
		if (player!=null){
			player.release();
			player=null;
		}
		// Clearing the instance as well as the player makes the next getInstance call build a
		// fresh MediaPlayer instead of returning a holder whose player is gone.
		instance=null;
	}
	
	

    
}
