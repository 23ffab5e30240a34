// Stand-in for Tencent's QPlayAuto SDK: a song (Type 1) or folder (Type 3) of a QQ Music list.
package com.tencent.qplayauto.device;

public class QPlayAutoSongListItem {
    public String ID = "";
    public String Name = "";
    public String Artist = "";
    public String Album = "";
    /** seconds */
    public int Duration;
    public int Type = 1;
}
