// Stand-in for the security SDK's UpdateInfo: one update an update check found; with no update server none is made.
package com.tencent.tmsecure.module.update;

public class UpdateInfo {
}
