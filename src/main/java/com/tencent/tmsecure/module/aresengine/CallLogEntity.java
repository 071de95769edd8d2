/*
 * Call log record that extends TelephonyEntity with date, type and duration. The copy constructor
 * lets the parent copy its own fields before copying these three.
 */
package com.tencent.tmsecure.module.aresengine;

/**
 * 通话记录的Entity类
 */
public class CallLogEntity extends TelephonyEntity {

    /**
     * 通话的日期
     */
    public long date;

    /**
     * 通话的类型
     */
    public int type;

    /**
     * 通话持续的时间
     */
    public long duration;

    public CallLogEntity() {
    }

    /**
     * Copy对象
     * 
     * @param source 用于copy的对象
     */
    public CallLogEntity(CallLogEntity source) {
        super(source);
        date = source.date;
        type = source.type;
        duration = source.duration;
    }

}
