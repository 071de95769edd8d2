// Stand-in for the security SDK's QScanListener: the scan callbacks, all empty until the app overrides them.
package com.tencent.tmsecure.module.qscanner;

import java.util.ArrayList;

public abstract class QScanListener {
    public void onScanStarted() {
    }

    public void onPackageScanProgress(int progress, QScanResultEntity entity) {
    }

    public void onSdcardScanProgress(int progress, QScanResultEntity entity) {
    }

    public void onCloudScan() {
    }

    public void onCloudScanError(int errorCode) {
    }

    public void onScanPaused() {
    }

    public void onScanContinue() {
    }

    public void onScanCanceled() {
    }

    public void onScanFinished(ArrayList<QScanResultEntity> results) {
    }
}
