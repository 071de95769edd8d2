// Stand-in for the security SDK's IUpdateListener: told when an update starts, progresses, meets an event, ends or is cancelled.
package com.tencent.tmsecure.module.update;

public interface IUpdateListener {
    void onUpdateStarted();

    void onUpdateEvent(UpdateInfo info, int event);

    void onProgressChanged(UpdateInfo info, int progress);

    void onUpdateFinished();

    void onUpdateCanceled();
}
