// Stand-in for the security SDK's ICheckListener: told when an update check starts, ends, is cancelled or meets an event.
package com.tencent.tmsecure.module.update;

public interface ICheckListener {
    void onCheckStarted();

    void onCheckEvent(int event);

    void onCheckFinished(CheckResult result);

    void onCheckCanceled();
}
