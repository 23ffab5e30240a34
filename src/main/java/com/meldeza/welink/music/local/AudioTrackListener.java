/*
 * Turns the controller's status codes into AudioTrackBase state changes. 6 marks the track as
 * playing and 7 advances the queue through next; 8 is passed on to the app listener as 9.
 */
package com.meldeza.welink.music.local;

import com.meldeza.welink.music.MusicHelper;

class AudioTrackListener implements MusicHelper.OnInformationListener {

    AudioTrackListener(AudioTrackBase owner) {
        this.owner = owner;
    }

    @Override
    public void onNotify(int status) {
        switch(status){
            case 6://开始播放
                owner.repeatOne = false;
                owner.playState = 1;
                owner.logInfo("STATUS_START");

                if(owner.playStateListener != null) {
                    owner.playStateListener.onStartPlay();
                }
                break;
            case 7://播放完成
                owner.logInfo("STATUS_COMPLETE:"+owner.currentIndex);
                // Set before calling next, so a mode 6 queue replays the finished track. The index
                // given to onComplete is the one next has already moved to: finishing 1 of 3 in
                // mode 7 reports 2.
                owner.repeatOne = true;
                owner.next(owner.currentIndex, false);
                if(owner.playStateListener != null) {
                    owner.playStateListener.onComplete(owner.currentIndex);
                }
                break;
            case 8://自动下一首
                owner.logInfo("STATUS_AUTO_NEXT:"+owner.currentIndex);
                if(owner.informationListener != null) {
                    owner.informationListener.onNotify(9);
                }
                break;
            default:
                break;
        }

    }

    final AudioTrackBase owner;
}
