/*
 * Shows a full-screen splash dialog and drives it with delayed messages on the one handler owned
 * by a process-wide manager. ShowSlashDialog builds the dialog. setDisplay shows it and queues an
 * image step after 100 ms and a text step after TXT_TRANS_DURING. SlashDlgTimeout then queues a
 * dismiss after the caller's duration. The handler routes each message by its code to the dialog
 * carried in a MASlashDlgMsgObj. The text step requeues itself while the dialog is showing, so the
 * dismiss message is what ends that cycle.
 */
package com.calbelia.CalbeLia;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class MADlgManager extends ContextWrapper
{
	private static MADlgManager mDlgMgr = null;

	MADlgNotificationHandle hdlDlg = null;

	MADlgManager me = this;
	
	private  MADlgManager(Context base)
	{
		super(base);
		hdlDlg = new MADlgNotificationHandle(this);
	}
	
	public static MADlgManager getMADlgManager(Context base)
	{
		// Only the first call builds the manager and its handler; the base context of later calls
		// is ignored.
		if (mDlgMgr == null)
			mDlgMgr = new MADlgManager(base);
		
		return mDlgMgr;
	}
	
	/**
	 * Inner rather than static, so its methods can post to the enclosing manager's hdlDlg.
	 */
	class MASlashDialog extends Dialog
	{
		int iDirTransTxt = 0;
		public MASlashDialog(Context context)
		{
			super(context, R.style.Dialog_Fullscreen);
		}
		
		/**
		 * Each call posts another text message, and handling that message calls this method again.
		 * The text step therefore repeats every TXT_TRANS_DURING ms (1000) until the dialog has
		 * been dismissed.
		 */
		public void TransitionTxt()
		{
			// Checking isShowing first means a text message handled after the dismissal posts
			// nothing, which ends the chain.
			if (!isShowing())
				return;
			iDirTransTxt ++;
			
			Message msg = new Message();
			msg.what = MADlgNotificationHandle.MA_NM_SLASH_DLG_SLH_TXT;
			MASlashDlgMsgObj obj = new MASlashDlgMsgObj();
			obj.dlg = this;
			msg.obj = obj;
			hdlDlg.sendMessageDelayed(msg, MADlgNotificationHandle.TXT_TRANS_DURING);
		}
		
		public void TransitionImg()
		{
			
		}
		
		public void setDisplay(int idLayout,int idSlashImg)
	    {	
			// requestWindowFeature has to run before setContentView, or the platform throws, so
			// setProperty comes first.
			setProperty();
			setContentView(idLayout);
			ImageView imgSlash = (ImageView)findViewById(R.id.SlashDlgImage);
			imgSlash.setBackgroundColor(0xffffffff);
			imgSlash.setImageResource(idSlashImg);
			imgSlash.setScaleType(ImageView.ScaleType.FIT_XY);
			iDirTransTxt ++;
			show();
			Message msg1 = new Message();
			msg1.what = MADlgNotificationHandle.MA_NM_SLASH_DLG_SLH_IMG;
			MASlashDlgMsgObj obj1 = new MASlashDlgMsgObj();
			obj1.dlg = this;
			msg1.obj = obj1;
			// The image step fires 100 ms after show; TransitionImg has an empty body, so only the
			// text chain below has an effect.
			hdlDlg.sendMessageDelayed(msg1, 100);
			
			Message msg = new Message();
			msg.what = MADlgNotificationHandle.MA_NM_SLASH_DLG_SLH_TXT;
			MASlashDlgMsgObj obj = new MASlashDlgMsgObj();
			obj.dlg = this;
			msg.obj = obj;
			hdlDlg.sendMessageDelayed(msg, MADlgNotificationHandle.TXT_TRANS_DURING);
	    }
	    
	    public void setProperty()
	    {
	    	Window window = getWindow();
	    	window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	window.setBackgroundDrawableResource(R.drawable.ma_solid_white);
	    }
	}
	
	public class MASlashDlgMsgObj
	{
		/**
		 * Carried as Message.obj. The text and image cases cast it to MASlashDialog, so those
		 * codes need that type here.
		 */
		public Dialog dlg;
	}
	
	public class MADlgNotificationHandle extends Handler
    {
		public static final int MA_NM_SLASH_DLG_DISMISS = 5001;
		public static final int MA_NM_SLASH_DLG_SLH_TXT = 5005;
		public static final int MA_NM_SLASH_DLG_SLH_IMG = 5006;
		

		/**
		 * Milliseconds between text steps, used by both setDisplay and TransitionTxt.
		 */
		public static final int TXT_TRANS_DURING = 1000;
		
    	MADlgManager nm;
    	
    	public MADlgNotificationHandle(MADlgManager maNm)
    	{
    		nm = maNm;
    	}
    	
        @Override
        public void handleMessage(Message msg) 
        {           
            super.handleMessage(msg);
            
            switch (msg.what)
            {
            case MA_NM_SLASH_DLG_DISMISS:
            {
            	MASlashDlgMsgObj obj = (MASlashDlgMsgObj)msg.obj;
            	// Dismissing makes isShowing false, so the next pending text message stops
            	// requeuing.
            	obj.dlg.dismiss();
            	
            	break;
            }
            case MA_NM_SLASH_DLG_SLH_TXT:
            {
            	MASlashDlgMsgObj obj = (MASlashDlgMsgObj)msg.obj;
            	((MASlashDialog)obj.dlg).TransitionTxt();
            	break;
            }
            case MA_NM_SLASH_DLG_SLH_IMG:
            {
            	MASlashDlgMsgObj obj = (MASlashDlgMsgObj)msg.obj;
            	((MASlashDialog)obj.dlg).TransitionImg();
            	break;
            }
            default:
            	break;
            }
            
            
        }
    }
	
	/**
	 * Example: msDuring 3000 queues DISMISS for 3000 ms. Text steps run at 1000 and 2000 ms, and
	 * the one due at 3000 finds the dialog hidden and stops.
	 */
	public void SlashDlgTimeout(MASlashDialog dlg, int msDuring)
	{
		Message msg = new Message();
		msg.what = MADlgNotificationHandle.MA_NM_SLASH_DLG_DISMISS;
		MASlashDlgMsgObj obj = new MASlashDlgMsgObj();
		obj.dlg = (Dialog)dlg;
		msg.obj = obj;
		
		hdlDlg.sendMessageDelayed(msg, msDuring);
	}
	
	public void ShowSlashDialog(Context context, int msDuring, int idLayout, int idSlashImg)
	{
		// The dialog is created with the caller's context, not the manager's base context.
		MASlashDialog slashDlg =  new MASlashDialog(context);
		slashDlg.setDisplay(idLayout, idSlashImg);
		SlashDlgTimeout(slashDlg, msDuring);
	}
		
}
