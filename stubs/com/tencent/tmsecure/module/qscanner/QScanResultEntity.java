// Stand-in for the security SDK's QScanResultEntity: one scanned package or apk file and its verdict.
package com.tencent.tmsecure.module.qscanner;

public class QScanResultEntity {
    public String packageName;
    public String softName;
    public String path;
    // 0 user app, 1 system app, 2 apk file on the sd card
    public int apkType;
    // 3 is a virus; the stand-in has no definitions, so it reports 0 (safe)
    public int type;
    public String discription;
}
