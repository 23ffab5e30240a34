/*
 * Hands out one PCM transport per source type and keeps it in a static map, so every caller asking
 * for the same type gets the same object until it is released. Types 0 to 4 select the navigation,
 * music, TTS, news and Di transports. cratePcmTransport fills the map lazily, and
 * releasePcmTrabsport or release empties it, after which the next request builds a fresh instance.
 */
package com.ellaza.meldeza.launcher.pcm.pcmTransport;

import android.content.Context;

import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.DiPcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.MusicPcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.NaviPcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.NewsPcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.TTSPcmTransportImpl;

import java.util.HashMap;

public class PcmTransportFactory {

    public static final int NAVI_PCM_TRABSPORT = 0x00;

    public static final int MUSIC_PCM_TRABSPORT = 0x01;

    public static final int TTS_PCM_TRANSPORT = 0x02;

    public static final int NEWS_PCM_TRANSPORT = 0x03;

    public static final int DI_PCM_TRANSPORT = 0x04;


    /**
     * Source values passed as canCuntunuKeepSend to MusicPcmTransportImpl.producePcm.
     */
    public static final int LOCAL_MUSIC_TYPE = 0x00;
    public static final int QQ_MUSIC_TYPE = 0x01;
    public static final int XM_MUXIC_TYPE = 0x02;


    private static  HashMap<Integer,BasePcmTransportImpl> hashMap = new HashMap<>();
    /**
     * A cached entry is returned before the switch, so the Context passed on later calls for the
     * same type is not used.
     */
    public static BasePcmTransportImpl cratePcmTransport(int type,Context context){
        BasePcmTransportImpl transport = null;
       if(hashMap.containsKey(type)){
            return  hashMap.get(type);
       }
       switch (type){
           case NAVI_PCM_TRABSPORT:
               transport  =  new NaviPcmTransportImpl(context);
               break;
           case MUSIC_PCM_TRABSPORT:
               transport = new MusicPcmTransportImpl(context);
               break;

           case TTS_PCM_TRANSPORT:
               transport = new TTSPcmTransportImpl(context);
               break;
           case NEWS_PCM_TRANSPORT:
               transport = new NewsPcmTransportImpl(context);
               break;
           case DI_PCM_TRANSPORT:
               transport = new DiPcmTransportImpl(context);
               break;
           default:
               break;
       }
        hashMap.put(type,transport);
        return transport;
    }

    /**
     * Returns true only when a non-null transport was stored for the type. Removal only forgets
     * the instance; stopping its thread is left to its cancelTransportThread.
     */
    public static boolean releasePcmTrabsport(int type){
        boolean isRelease = false;

        if(hashMap.containsKey(type)){
            BasePcmTransportImpl pcmTransport = hashMap.remove(type);
            if(pcmTransport != null){
                isRelease = true;
            }
        }
        return isRelease;
    }

    /**
     * Clears every cached transport, so a later cratePcmTransport creates new instances that share
     * no queue or thread with the old ones.
     */
    public static void release(){
        hashMap.clear();
    }
}
