/*
 * Packs song metadata and playback progress into binary frames and sends them to the connected car
 * over WLMuManager's voice data channel. Song info uses command 11 and carries the album cover
 * bytes. Progress uses command 12 and carries a JSON string built from the current and total
 * positions. The public sendID3ToCar and sendID3Progress entry points send only while a car is
 * connected and ID3 sending is enabled.
 */
package com.ellaza.meldeza.launcher.manager;

import android.content.Context;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.ByteUtil;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.nio.charset.StandardCharsets;

public class ID3Manager {

	/**
	 * @param bmpAlbum 歌曲专辑封面
	 */
	public static void sendID3ToCar(Context context,String id3Data,byte[] bmpAlbum,boolean ischeck){
		// Both flags must be true, otherwise the call does nothing.
		if (Configs.isConnectCar&& GlobalConfig.isSendId3) {
			LogManager.d("pcm", "id3Data = " + id3Data);
			sendID3ToCar(context,11,id3Data, bmpAlbum);
		}
	}
	
	/**
	 * @param bmpAlbum 歌曲专辑封面
	 */
	public static void sendID3ToCar(Context context,String id3Data,byte[] bmpAlbum){
		// Passes true for ischeck, so this goes through the same connection and flag checks.
		sendID3ToCar(context,id3Data, bmpAlbum, true);
	}

	private  static void sendID3ToCar(Context context,int command, String id3Data,byte[] bmpAlbum) {
		
		// id3Data must not be null. ByteUtil combines its UTF-8 bytes, the cover bytes and the
		// command into one frame, and a hex dump of that frame is written to the id3pcm text log.
		byte[] id3datas = ByteUtil.getid3DataByParam(command,id3Data.getBytes(StandardCharsets.UTF_8), bmpAlbum);
		AppUtils.writeTxtToFile("id3pcm", ByteUtil.printHexBinary(id3datas));
		WLMuManager.getInstance(context).sendVoiceData(id3datas);
	}

	/**
	 * This method does not check the connection or the flags, so callers other than
	 * sendID3Progress must check them first.
	 */
	public  static void sendID3ProToCar(Context context,int command, String id3Data) {
		
		byte[] id3prodatas = ByteUtil.getid3ProDataByParam(command, id3Data.getBytes(StandardCharsets.UTF_8));
		WLMuManager.getInstance(context).sendVoiceData(id3prodatas);
	}
	
	public static void sendID3Progress(Context context,long currentPosition,int totalPosition){
		if (Configs.isConnectCar&& GlobalConfig.isSendId3) {
			sendID3ProToCar(context, 12,JsonStringUtils.getID3ProgressData(currentPosition, totalPosition));
		}
	}
}
