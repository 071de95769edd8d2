// Stand-in for the security SDK's TMSApplication: keeps the application context the SDK's managers use.
package com.tencent.tmsecure.common;

import android.content.Context;

import java.util.HashMap;

public final class TMSApplication {
    private static Context context;

    public static void init(Context app, Class<? extends TMSService> service, ITMSApplicaionConfig config) {
        context = app.getApplicationContext();
        if (config != null)
            config.config(new HashMap<String, String>());
    }

    public static Context getApplicaionContext() {
        return context;
    }
}
