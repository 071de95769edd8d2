package com.calbelia.CalbeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import calbelia.safeguard.AppRun;

/** The health check's 更新病毒库 link: the virus library check through MAQScannerMgr and the security SDK's update module. */
@RunWith(RobolectricTestRunner.class)
public class MAQScannerMgrUpdateTest {

    @Test
    public void libraryCheckShowsItsProgressAndThenThatNoUpdateIsNeeded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity check = OldRun.start(new Intent().setComponent(new ComponentName(app, MAPkgsHelthCheck.class.getName())));
        check.findViewById(R.id.tvHelthCheckBevDescription2).performClick();
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(progress.getWindow().getDecorView()).contains("正在检查病毒库更新…"));

        // the SDK's check finds no update: the progress closes and the answer is shown
        AppRun.until(() -> ShadowDialog.getLatestDialog() != progress);
        assertFalse(progress.isShowing());
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(answer.isShowing());
        assertEquals("[提示, 病毒库已是最新，无需更新, 确定]", AppRun.texts(answer.getWindow().getDecorView()).toString());
    }
}
