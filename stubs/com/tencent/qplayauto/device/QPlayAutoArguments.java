// Stand-in for Tencent's QPlayAuto SDK (com.tencent.qplayauto.device): the argument classes of
// its answers, with the fields the app reads.
package com.tencent.qplayauto.device;

public class QPlayAutoArguments {

    /** Format of a song's PCM: Frequency in Hz, Channel and Bit as AudioFormat constants. */
    public static class ResponseMediaInfos implements Cloneable {
        public String SongID = "";
        public int Frequency;
        public int Channel;
        public int Bit;
        public int SongDuration;

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One page of a list; items of Type 3 are folders. */
    public static class ResponsePlayList {
        public String ParentID = "";
        public int PageIndex;
        public int Count;
        public QPlayAutoSongListItem[] PlayList = new QPlayAutoSongListItem[0];
    }

    public static class ResponseSearch {
        public int PageIndex;
        public QPlayAutoSongListItem[] searchList = new QPlayAutoSongListItem[0];
    }

    /** ErrorNo 109 no copyright, 110 not logged in, 112/113 request failed. */
    public static class CommandError {
        public int ErrorNo;
    }
}
