/*
 * Plays short sound effects on their own thread: playSound queues resource ids from any thread,
 * and the loop drains the queue about every 100 ms. Each sound gets a new MediaPlayer that
 * releases itself when done. Background music uses a single static looping player, separate from
 * the queue. Setting run to false ends the loop after its current pass.
 */
package com.garritix.mahjong.thread;

import android.content.Context;
import android.media.MediaPlayer;

import com.garritix.mahjong.Utils;

import java.util.ArrayList;

import play.games.mahjong.pp3a.R;

public class SoundThread extends Thread {

	private Context mContext = null;
	
	private ArrayList<Object[]> queue = new ArrayList<Object[]>();
	private ArrayList<Object[]> tmpQueue = new ArrayList<Object[]>();
	public volatile boolean run = true;
	
	private static MediaPlayer backPlayer;
	
	public SoundThread(Context context){
		this.mContext = context;
	}
	
	public void run(){
		while(run){
			try{
				// tmpQueue is used only by this thread, so sounds play outside the lock and
				// callers of playSound are not blocked.
				tmpQueue.clear();
				synchronized(queue){
					if(!queue.isEmpty()){
						tmpQueue.addAll(queue);
						queue.clear();
					}
				}
				if(tmpQueue != null && !tmpQueue.isEmpty()){
					for(Object[] snd: tmpQueue){
						if(snd != null){
							int soundId = (Integer)snd[0];
							playSoundReal(soundId);
						}
					}
				}
				sleep(100);
			}catch(Exception e){
				Utils.error_log("SoundThread", e);
			}
		}
		
		
	}
	
	public void playSound(int soundId){
		synchronized(queue){
			queue.add(new Object[]{soundId});
		}
	}
	
	private void playSoundReal(int soundId){
		MediaPlayer mp = MediaPlayer.create(mContext, soundId);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				try{
					mp.stop();
					mp.release();
				}catch(Exception e){
					Utils.error_log("media player onCompletion", e);
				}
			}
		});
		mp.start();
	}

	public static void playBackSound(Context ctx){
		backPlayer = MediaPlayer.create(ctx, R.raw.bg);
		backPlayer.setLooping(true);
		backPlayer.start();
	}
	
	/**
	 * Clears the field, so further calls do nothing until playBackSound runs again.
	 */
	public static void stopBackSound(){
		if(backPlayer != null){
			backPlayer.stop();
			backPlayer.release();
			backPlayer = null;
		}
	}
	
}
