/*
 * Contact record that extends TelephonyEntity with call-blocking and SMS-blocking flags and a
 * SIM-contact flag. The copy constructor lets the parent copy its fields first, then copies the
 * three booleans.
 */
package com.tencent.tmsecure.module.aresengine;

/**
 * 联系人的Entity类
 */
public class ContactEntity extends TelephonyEntity {

    /**
     * 该联系人是否设置了来电拦截
     */
    public boolean enableForCalling;

    /**
     * 该联系人是否设置了短信拦截
     */
    public boolean enableForSMS;

    /**
     * 该联系人是否是SIM卡联系人
     */
    public boolean isSimContact;

    public ContactEntity() {
    }

    /**
     * Copy对象
     * 
     * @param source 用于copy的对象
     */
    public ContactEntity(ContactEntity source) {
        super(source);
        isSimContact = source.isSimContact;
        enableForCalling = source.enableForCalling;
        enableForSMS = source.enableForSMS;
    }

}
