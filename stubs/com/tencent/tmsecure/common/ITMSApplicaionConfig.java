// Stand-in for the security SDK's ITMSApplicaionConfig: lets the app adjust the SDK's settings at init.
package com.tencent.tmsecure.common;

import java.util.HashMap;
import java.util.Map;

public interface ITMSApplicaionConfig {
    HashMap<String, String> config(Map<String, String> defaults);
}
