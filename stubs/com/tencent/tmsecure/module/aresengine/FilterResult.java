// Stand-in for the security SDK's FilterResult: one filter verdict that DataHandler passes to its callbacks.
package com.tencent.tmsecure.module.aresengine;

import java.util.ArrayList;
import java.util.List;

public class FilterResult {
    public TelephonyEntity mData;
    public int mFilterfiled;
    public int mState;
    public Object[] mParams;
    public List<Runnable> mDotos = new ArrayList<Runnable>();
}
