// Stand-in for the security SDK's TelephonyEntity: base of the call-log and contact entities.
package com.tencent.tmsecure.module.aresengine;

public class TelephonyEntity {
    public String phonenum;
    public String name;

    public TelephonyEntity() {
    }

    public TelephonyEntity(TelephonyEntity source) {
        phonenum = source.phonenum;
        name = source.name;
    }
}
