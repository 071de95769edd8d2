// Stand-in for the security SDK's CheckResult: what an update check found; the stand-in has no update server, so it holds no updates.
package com.tencent.tmsecure.module.update;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
    public List<UpdateInfo> mUpdateInfoList = new ArrayList<UpdateInfo>();
    public String mMessage = "";
}
