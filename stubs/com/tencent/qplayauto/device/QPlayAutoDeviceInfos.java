// Stand-in for Tencent's QPlayAuto SDK: the head unit's description sent to QQ Music.
package com.tencent.qplayauto.device;

public class QPlayAutoDeviceInfos {
    public String AppVer = "";
    public String Brand = "";
    public String Models = "";
    public String OS = "";
    public String OSVer = "";
    public String Ver = "";
    public int Network;
    public int LRCBufSize;
    public int PCMBufSize;
    public int PICBufSize;
}
