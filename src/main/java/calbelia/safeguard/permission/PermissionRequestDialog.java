/*
 * Blocking prompt for one permission request: PermissionVisitCallback starts it and waits on
 * PermissionVisitCallback.mResult until it answers. The user permits or refuses, optionally saving
 * the choice into the permission table; if nobody answers, the countdown refuses. Each path sets
 * mResult.value (0 permit, 1 refuse), calls notifyAll under the mResult lock, cancels the timer
 * and finishes.
 */
package calbelia.safeguard.permission;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.tencent.tmsecure.module.permission.PermissionRequestInfo;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionRequestDialog extends Activity implements
        View.OnClickListener {

    private ImageView mImageView;
    private TextView mMessageView;
    private TextView mTimeView;
    private Button mPermitButton;
    private Button mForbidButton;
    private CheckBox checkBox;
    /**
     * The first tick runs at once and drops this to 29; refusal fires on the tick that reaches 0,
     * about 29 seconds after the first resume.
     */
    private int mSeconds = 30;
    private Timer mTimer;
    private PermissionRequestInfo info;
    private PermissionTableItem permission;

    public static byte[] mLock = new byte[0];


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_request_dialog);

        info = (PermissionRequestInfo) getIntent().getParcelableExtra(
                "request_info");
        // The intent must carry the request under request_info; name and icon come from the
        // PermenentData entry for the requesting uid.
        permission = PermenentData.getInstance().getAppPermission(info.mUid);
        String appname = PermissionUtil.getAppName(permission.mPackageName,
                this);
        Drawable draw = PermissionUtil.getAppIcon(permission.mPackageName, this);

        mImageView = (ImageView) findViewById(R.id.imageView);
        mImageView.setImageDrawable(draw);
        mMessageView = (TextView) findViewById(R.id.contentView);
        mMessageView.setText(appname+getResources().getString(R.string.ms_permission_ing)
                + PermissionUtil.getRequestByRid(info.mRid));
        mTimeView = (TextView) findViewById(R.id.timeView);
        mPermitButton = (Button) findViewById(R.id.permitButton);
        mPermitButton.setOnClickListener(this);
        mForbidButton = (Button) findViewById(R.id.rejectButton);
        mForbidButton.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.checkBox1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check keeps a later resume from starting a second countdown.
        if (mTimer == null) {
            mTimer = new Timer();
        mTimer.schedule(new TimerArrived(), 0L, 1000L);
        }

    }

    @Override
    public void onDestroy() {
        // Only a recreated dialog takes over the countdown; otherwise the timer must still refuse.
        if (mTimer != null && isChangingConfigurations()) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Back is swallowed so the dialog closes only through a button or the timeout, each of which
     * wakes the waiting thread.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Created with the activity on the main thread, so ticks from the timer thread update the
     * label through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mTimeView.setText(mSeconds
                    + getResources().getString(R.string.second_left_to_reject));
        }
    };

    /**
     * Runs on the Timer thread once a second; at 0 it refuses with the same notify, cancel and
     * finish steps as onClick.
     */
    public class TimerArrived extends TimerTask {

        @Override
        public void run() {
            mSeconds--;
            if (mSeconds > 0) {
                handler.sendEmptyMessage(0);
            } else {

                PermissionVisitCallback.mResult.value = 1;
                synchronized (PermissionVisitCallback.mResult) {
                    PermissionVisitCallback.mResult.notifyAll();
                }

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }

                /* finish dialog */
                finish();

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than the permit button counts as refuse; only permit and reject register
        // this listener.
        if (v == mPermitButton) {
            PermissionVisitCallback.mResult.value = 0;
            // Checked means remember: the choice goes into the table with the same codes, 0 allow
            // and 1 forbid.
            if (checkBox.isChecked()) {
                ManagerCreator.getManager(PermissionManager.class)
                        .updatePermissionTable(info.mUid, info.mRid,
                                0);
            }
        } else {
            PermissionVisitCallback.mResult.value = 1;
            if (checkBox.isChecked()) {
                ManagerCreator.getManager(PermissionManager.class)
                        .updatePermissionTable(info.mUid, info.mRid,
                                1);
            }
        }
        synchronized (PermissionVisitCallback.mResult) {
            PermissionVisitCallback.mResult.notifyAll();
        }

        // The countdown is stopped so a later tick cannot overwrite the answer with 1 and notify
        // again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        /* finish dialog */
        finish();
    }
}
