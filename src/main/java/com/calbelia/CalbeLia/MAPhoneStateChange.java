/*
 * Registers a receiver for phone state changes whose onReceive does nothing, so every broadcast it
 * receives is ignored.
 */
package com.calbelia.CalbeLia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 手机电话状态改变接收器类
 */
public class MAPhoneStateChange extends BroadcastReceiver{
    private static final String TAG = "MAPhoneStateChange";

    public MAPhoneStateChange() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
