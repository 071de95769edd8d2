// Stand-in for the security SDK's AbsDummyServiceCallback: the app's answer to permission requests, set on PermissionManager.
package com.tencent.tmsecure.module.permission;

public abstract class AbsDummyServiceCallback {
    public abstract void onHandleAslynRequest(PermissionRequestInfo request) throws Exception;

    protected abstract int onHandleSyncRequest(PermissionRequestInfo request) throws Exception;
}
