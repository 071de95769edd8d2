/*
 * Screen for an outgoing call that lets the user dial the number as it is or with a saved IP
 * prefix, and shows the number's home area. Each prefix from AntiharassmentDbHelper becomes a
 * radio button, and onCheckedChanged rebuilds strFinalNumber from the original number on every
 * change. OK, Cancel and the call key only record the choice and finish. onStop then places the
 * call or drops the pending one. A check box rewrites the stored call-filter status.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import calbelia.safeguard.common.ReflectMethodInvoke;

import java.util.List;

public class MAOutCallIpManager extends Activity implements RadioGroup.OnCheckedChangeListener ,CompoundButton.OnCheckedChangeListener
{
	private Button mBtnOK;
	private Button mTmpCANCEL;
	/**
	 * The number to dial, rebuilt from strNumber on each selection change.
	 */
	private String strFinalNumber = "";
	private String strNumber = "";
	/**
	 * Set by doProcessCall and read in onStop. It stays false if the screen stops without a button
	 * press.
	 */
	private boolean bCallForward = false;
	private CheckBox mCB;
	private MASMSFilter.CallFilterEngStatus stus;
	private String strFinalNumberZone = "";
	private RadioButton mCBCCard;
	private RadioButton mCBGCard;
	private RadioGroup mGpCardPcik;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
            super.onCreate(savedInstanceState);
            
            Window win = getWindow();
            // requestFeature has to run before setContentView, and the icon can only be set after
            // it, hence this order.
            win.requestFeature(Window.FEATURE_LEFT_ICON);
            
            setContentView(R.layout.antiharassment_ip_maoutcallprocess);
            win.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.mobileannsmall);
            strNumber = getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            strFinalNumber = strNumber;		
            
            TextView txtNumZone = (TextView)findViewById(R.id.txtOutCallNumberZone);
    		 txtNumZone.setText(getResources().getString(R.string.antiharassment_callNumberfrom) + MATelephoneAreaDBHelper.getDBHelper(MAOutCallIpManager.this).getMobilephoneArea(strFinalNumber));//号码归属地
          
            
            TextView txtNum = (TextView)findViewById(R.id.txtNumberNotify);
            txtNum.setText(getResources().getString(R.string.antiharassment__outcall_numbernotify) + strFinalNumber);
            
            RadioGroup rdgp = (RadioGroup)findViewById(R.id.rdgpOutCallSetting);
            List<String> ipnumbers = AntiharassmentDbHelper.getInstance().getIpNumbers();
            int j = 0;
            for(String strIpNum:ipnumbers)
    		{
            	// 创建一个RadioButton控件  
            	RadioButton radioButton = new RadioButton(this); 
                radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT)); // 重置显示风格  
                // The added buttons get IDs 1, 2, 3 and so on. onCheckedChanged treats any ID
                // other than rdCallAsDefault as one of them.
                radioButton.setId(j+1);//设置单选按钮的ID为 1 +j
                radioButton.setText(strIpNum);// 设定RadioButton显示的内容  
                radioButton.setTextColor(MAOutCallIpManager.this.getResources().getColor(R.color.ip_gray));
                rdgp.addView(radioButton);
                
                j++;
    		}
            // With no saved prefixes, a notice replaces the prefix hint.
            if(j<=0){
            	TextView tvIpTips = (TextView)findViewById(R.id.txtNumberAsIP);
                tvIpTips.setText(getResources().getString(R.string.ma_outcall_asipnull));
            }
            // The listener is attached before check so that selecting the default runs
            // onCheckedChanged, which fills strFinalNumber with the number stripped of any
            // existing prefix.
            rdgp.setOnCheckedChangeListener(this);
            rdgp.check(R.id.rdCallAsDefault);//默认为不加IP 直接打开电话
            
            mBtnOK = (Button)findViewById(R.id.btnCallResultOK);
            mTmpCANCEL = (Button)findViewById(R.id.btnCallResultCancel);
            mBtnOK.setOnClickListener(new View.OnClickListener()
    		{
    			public void onClick(View paramView)
    			{
    				doProcessCall(true);
    			}  			
    		});
            mTmpCANCEL.setOnClickListener(new View.OnClickListener()
    		{	
    			public void onClick(View paramView)
    			{
    				doProcessCall(false);
    			}  			
    		});
            
            mCB = (CheckBox)findViewById(R.id.stop);
    		mCB.setOnCheckedChangeListener(this);
    		
    		mGpCardPcik=(RadioGroup)findViewById(R.id.rdgpOutCallCardPick);
    		mCBCCard=(RadioButton)findViewById(R.id.dialWithCCard);
    		mCBGCard=(RadioButton)findViewById(R.id.dialWithGCard);
    		
    		mCBCCard.setChecked(true);
    		// The card picker starts hidden with the first card chosen. It is shown only for one
    		// manufacturer and brand pair read from Build.
    		mGpCardPcik.setVisibility(View.GONE);
    		if(android.os.Build.MANUFACTURER.equalsIgnoreCase("YuLong")&&android.os.Build.BRAND.equalsIgnoreCase("Coolpad")){//card picker only on Coolpad dual-card phones
    			 mGpCardPcik.setVisibility(View.VISIBLE);
    		}
    		
    }
    
    /**
     * Only records the choice; finish leads to onStop, where the choice takes effect.
     */
    private void doProcessCall(boolean ifCallForward)
	{
    	bCallForward = ifCallForward;
    	
    	finish();
		
		
	}
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean flag = true;
		int keyCode = event.getKeyCode();

		// The call key acts like OK and is consumed; other keys go through normal dispatch.
		switch (keyCode)
		{
		
		    case KeyEvent.KEYCODE_CALL: 
			      doProcessCall(true);
			      break;
			     
		    default:
			      flag = super.dispatchKeyEvent(event);
			      break;
		    
		}
		
		return flag;
	} 	
	
    public void onResume()
    {

		super.onResume();
		
	}
	
	protected void onPause()
    {
		
		super.onPause();
		
	}
	
	protected void onStop()
	{
		
		super.onStop();
		
		
		// onStop follows finish, but it also runs if the screen is covered. In that case
		// bCallForward is still false, so the pending call is dropped.
		if(bCallForward)
		{
			//"+"符号转换为"00"
			strFinalNumber = strFinalNumber.replaceFirst("\\+", "00");

			// The CALL intent copies all original extras, then writes the SIM-selection extras
			// explicitly with 0 or -1 when they are absent, and adds a marker flag.
			Intent callIntent = new Intent("android.intent.action.CALL");
			Bundle bd = getIntent().getExtras();
			callIntent.putExtras(bd);
			int iSimNum = MAOutCallIpManager.this.getIntent().getIntExtra(
					"simnum", 0);
			int iSubscription = MAOutCallIpManager.this.getIntent()
					.getIntExtra("Subscription", 0);
			int mySubscription = MAOutCallIpManager.this.getIntent()
					.getIntExtra("subscription", 0);
			int iZTEMode = MAOutCallIpManager.this.getIntent().getIntExtra(
					"com.android.phone.DialingMode", -1);
			int iHtcPhoneType = MAOutCallIpManager.this.getIntent()
					.getIntExtra("phone_type", -1);
			int LenovoPhoneType = MAOutCallIpManager.this.getIntent()
					.getIntExtra("simId", -1);

			callIntent.putExtra("calbelia-android-ipphone", true);

			callIntent.putExtra("phone", MAOutCallIpManager.this.getIntent()
					.getStringExtra("phone"));

			callIntent.putExtra("simnum", iSimNum);
			callIntent.putExtra("Subscription", iSubscription);
			callIntent.putExtra("subscription", mySubscription);
			callIntent.putExtra("com.android.phone.DialingMode", iZTEMode);
			callIntent.putExtra("phone_type", iHtcPhoneType);
			callIntent.putExtra("simId", LenovoPhoneType);

			callIntent.setData(Uri.parse("tel:" + strFinalNumber));
			
			if(android.os.Build.MANUFACTURER.equalsIgnoreCase("YuLong")&&android.os.Build.BRAND.equalsIgnoreCase("Coolpad")){
				// With the second card chosen on that device, the call goes through callDual on
				// the telephony service, reached by reflection with slot 2. If that throws, the
				// code falls back to the CALL intent.
				if(mCBGCard.isChecked()){//use gCard
					Object phoneSystemServiceProxy = ReflectMethodInvoke.invoke(getSystemService(Context.TELEPHONY_SERVICE) , "getITelephony");
					    try {
							ReflectMethodInvoke.invoke(phoneSystemServiceProxy , "callDual",new Class[]{String.class,int.class},new Object[]{strFinalNumber,2});
							MASMSFilter.getInstance().removePendingCall(strNumber);
							return;//callDual has placed the call, so skip the default CALL intent
							 
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}
			
			startActivity(callIntent);
			
		}else
		{
			// Removes the call from MASMSFilter's pending list without dialling.
			MASMSFilter.getInstance().removePendingCall(strNumber);
		}
	  		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		String tmpPhone = strNumber;
		strFinalNumber = "";
		// A prefix was picked. Any prefix the number already has, whose length isIpNumber returns,
		// is replaced: with 12345 present and 67890 chosen, 1234513800000000 becomes
		// 6789013800000000.
		if(checkedId != R.id.rdCallAsDefault)
		{
		    RadioButton radioButton = (RadioButton)findViewById(checkedId);
		    int iLen = AntiharassmentDbHelper.getInstance().isIpNumber(tmpPhone);
		    if(iLen >0)
		    {
			    if(tmpPhone.substring(0, iLen) == radioButton.getText())
			    {
			    	strFinalNumber += tmpPhone;
			    }else
			    {
				    tmpPhone = tmpPhone.substring(iLen);
				    strFinalNumber +="" + radioButton.getText() + tmpPhone;
			    }
		    }else
		    {
		    	strFinalNumber +=""+radioButton.getText() + tmpPhone;
		    }
		}
		else
		{
			// Default option: strip any existing prefix and dial the bare number.
			int iLen = AntiharassmentDbHelper.getInstance().isIpNumber(tmpPhone);
			
			if(iLen >0)
			{
				tmpPhone = tmpPhone.substring(iLen);
			}
			
			strFinalNumber += tmpPhone;
		}
		
	} 
	
	
	

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    	// Checked writes 0 as the second status value and unchecked writes 1; the other values
    	// stay 2, 0, 0, 23, 59. The status is then read back into stus.
    	if(isChecked)
    	{
    		AntiharassmentDbHelper.getInstance().updateCallFilterStatusTable(2, 0, 0, 0, 23, 59);
    		stus = AntiharassmentDbHelper.getInstance().getCallFilterStatus();
    	}
		
		else
		{
			AntiharassmentDbHelper.getInstance().updateCallFilterStatusTable(2, 1, 0, 0, 23, 59);
			stus = AntiharassmentDbHelper.getInstance().getCallFilterStatus();
		}
    	
	}

}
