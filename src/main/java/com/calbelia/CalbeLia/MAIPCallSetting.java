/*
 * Activity with a radio group that turns the style-2 call filter on or off. onStart reads the
 * stored status, attaches the listener and checks the matching button. Each selection writes the
 * status to MASMSDbHelper and logs a StatService event plus a commit record.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.MASMSFilter;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;

public class MAIPCallSetting extends MAActivity implements RadioGroup.OnCheckedChangeListener
{
    private RadioGroup mRadioGroup;
    private MASMSFilter.CallFilterEngStatus stus;
    private MAIPCallSetting me;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maipcallsetting);
        me = this;
    }
    
    @Override
    public void onStart()
    {
        // The listener is attached before check(), so the check() calls below also fire
        // onCheckedChanged, which writes the same status back and logs an event.
        super.onStart();
        stus = MASMSDbHelper.getDBHelper(this).getCallFilterStatus();
        mRadioGroup = (RadioGroup)findViewById(R.id.rdgpIPCallSetting);
        mRadioGroup.setOnCheckedChangeListener(this);
        // A button is preselected only for style 2 with status 0 or 1; any other stored state
        // leaves the group unchecked.
        if(stus.style == 2)
        {
            if(stus.status==1)
                mRadioGroup.check(R.id.rdOpenIPCall);
            else if(stus.status==0)
                mRadioGroup.check(R.id.rdEndIPCall);
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if(checkedId == R.id.rdOpenIPCall)
        {
            // Stores style 2 with status 1, passing the other arguments as fixed values, then
            // re-reads stus so it matches the database.
            MASMSDbHelper.getDBHelper(this).updateCallFilterStatusTable(2,1,0,0,23,59);
            stus = MASMSDbHelper.getDBHelper(this).getCallFilterStatus();
            // ipCall_on: "拦截IP电话 - 开启"
            StatService.onEvent(me, "006-001-002", "ipCall_on");
            MASMSDbHelper.getDBHelper(me).updateCommitInfo("006-001-002");
        }
        else if(checkedId == R.id.rdEndIPCall)
        {
            // Same as the on branch, but with status 0.
            MASMSDbHelper.getDBHelper(this).updateCallFilterStatusTable(2,0,0,0,23,59);
            stus = MASMSDbHelper.getDBHelper(this).getCallFilterStatus();
            // ipCall_off: "拦截IP电话 - 关闭"
            StatService.onEvent(me, "006-001-003", "ipCall_off");
            MASMSDbHelper.getDBHelper(me).updateCommitInfo("006-001-003");
        }
            
    }
    
    @Override
    protected void onPause()
    {
        // Pairs with onResume so that StatService can mark where this screen's session starts and
        // ends.
        super.onPause();
        StatService.onPause(me);
    }
    
    @Override 
    protected void onResume()
    {
       super.onResume();
       StatService.onResume(me);
       
    }
}
