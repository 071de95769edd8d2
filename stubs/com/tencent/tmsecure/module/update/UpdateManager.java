// Stand-in for the security SDK's UpdateManager: runs the update check and reports its result; with no update server there is nothing newer to report.
package com.tencent.tmsecure.module.update;

import android.content.Context;

import java.util.List;

import com.tencent.tmsecure.common.BaseManager;

public final class UpdateManager extends BaseManager {
    @Override
    public void onCreate(Context context) {
    }

    public void check(int flags, ICheckListener listener) {
        listener.onCheckStarted();
        listener.onCheckFinished(new CheckResult());
    }

    public void update(List<UpdateInfo> infos, IUpdateListener listener) {
        listener.onUpdateStarted();
        listener.onUpdateFinished();
    }
}
