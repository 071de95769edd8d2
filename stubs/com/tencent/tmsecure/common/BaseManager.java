// Stand-in for the security SDK's BaseManager: base of the managers ManagerCreator makes; holds no licence, so isExpired is always true.
package com.tencent.tmsecure.common;

import android.content.Context;

public abstract class BaseManager {
    private BaseManager impl;

    public abstract void onCreate(Context context);

    // 1: ManagerCreator keeps the manager for the process.
    public int getSingletonType() {
        return 1;
    }

    // No licence key is held, so the SDK's expiry check always finds it expired.
    public final boolean isExpired() {
        return true;
    }

    public final void setImpl(BaseManager impl) {
        this.impl = impl;
    }
}
