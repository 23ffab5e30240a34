/*
 * Plays audio from a file path or from a descriptor range, preparing each MediaPlayer on a new
 * thread so play returns at once. playId is a generation counter: play, stop and destroy each
 * increment it under the instance lock, and startIfCurrent compares it before starting, so only
 * the newest request can become player. Both normal completion and failed preparation reach
 * playSoundCallBack; a superseded request is released silently.
 */
package com.ellaza.android.control;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays one sound at a time: each play first stops and releases the previous player.
 */
public class MSoundManager {
	private MediaPlayer player=null;
	/**
	 * A worker's captured id must still equal this for its player to start. Example: play(a) takes
	 * 1 and play(b) takes 2 before a is prepared, so a's worker finds 1 ≠ 2 and releases its
	 * player.
	 */
	private int playId=0;
	private OnSoundStateListener mOnSoundStateListener;
	
	/**
	 * The callback runs before release; player is cleared only if it is still this mp, so a newer
	 * player is not lost.
	 */
	private MediaPlayer.OnCompletionListener completeLis = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			playSoundCallBack();
			synchronized (MSoundManager.this) {
				if(player==mp) player=null;
			}
			mp.release();
		}
	};
	public MSoundManager(Context context){
	}
	
	/**
	 * Clearing the listener first means a preparation still in progress that later fails raises no
	 * callback.
	 */
	public synchronized void destroy() {
		try{
			mOnSoundStateListener = null;
			playId++;
			if(player!=null) {
				player.stop();
				player.release();
				player=null;
			}
		} catch (Exception e) {
			
		}
	}
	
	public void setOnSoundStateListener(OnSoundStateListener listener) {
		mOnSoundStateListener=listener;
	}
	
	public synchronized void stop(){
		try{
			playId++;
			if(player!=null){
				if(player.isPlaying()){
					player.stop();
				}
				player.release();
			}
			player=null;
		}
		catch(Exception e){
		}
	}
	
	public synchronized void play(final String contents){
		final int id = ++playId;
		try{
			// The old player is stopped and released under the lock; the new one becomes player
			// only once it is prepared and still current.
			if(player!= null){
				if(player.isPlaying()){
					player.stop();
				}
				player.release();
				player = null;
			}
		}
		catch(Exception e){
			
		}		
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaPlayer mp = new MediaPlayer();
				FileInputStream fis = null;
				
				try {
					File file = new File(contents);
					fis = new FileInputStream(file);					
					mp.setDataSource(fis.getFD());
					mp.setOnCompletionListener(completeLis);	
					mp.prepare();
					startIfCurrent(mp, id);
				}catch (Exception e) {
					mp.release();
					playSoundCallBack();
					e.printStackTrace();
				}
				finally {
					// The stream is closed whether prepare succeeded or failed.
					if(fis!=null)
					{
						try{
							fis.close();
						}
						catch(IOException e1)
						{}
					}
				}
			}
		}).start(); 
	}

	/**
	 * Starts a prepared player unless a later play, stop or destroy came meanwhile; then it is
	 * released instead.
	 */
	private synchronized void startIfCurrent(MediaPlayer mp, int id) {
		if(id!=playId){
			mp.release();
			return;
		}
		mp.start();
		player = mp;
	}

	/**
	 * The descriptor belongs to the caller and is never closed here.
	 */
	public synchronized void play(final FileDescriptor fd, final long offset, final long length){
		final int id = ++playId;
		try{
			if(player!= null){
				if(player.isPlaying()){
					player.stop();
				}
				player.release();
				player = null;
			}
		}
		catch(Exception e){
			
		}		
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaPlayer mp = new MediaPlayer();
				try{
					mp.setDataSource(fd, offset, length);
					mp.setOnCompletionListener(completeLis);	
					mp.prepare();
					startIfCurrent(mp, id);
				}
				catch(Exception e){
					mp.release();
					playSoundCallBack();
					e.printStackTrace();
				}						
			}
		}).start(); 
	}
	
	/**
	 * Not synchronized; on a failed preparation it runs on the worker thread.
	 */
	private void playSoundCallBack() {
		if(mOnSoundStateListener!=null)
		{
			mOnSoundStateListener.playSoundCallBack();
		}
	}

}
