// Stand-in for the security SDK's TMSService: the Service the app's own service extends; b.a is the SDK's internal class hook, which checks nothing here.
package com.tencent.tmsecure.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TMSService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final class b {
        public static void a(Class<?>... classes) {
        }
    }
}
