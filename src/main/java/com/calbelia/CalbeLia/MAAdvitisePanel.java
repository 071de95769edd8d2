/*
 * Lays out a vertical panel with a clickable title image above a list of ad entries, and drives a
 * step-by-step slide animation for it. Each slide direction pairs a background task, which posts a
 * step message every 15 ms until stopped, with a handler that turns each message into a call on
 * the AdvitiseSlashStepListener. That call carries a step size derived from m_Top2 minus m_Top1.
 * Starting either direction first stops both tasks the panel holds, so each start replaces the
 * running slide. The title image switches among three drawables as a slide starts and ends, and
 * list rows come from maps keyed "icon" and "desc", shown through MyAdapter.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/*
 * 广告展示面板
 */
public class MAAdvitisePanel extends LinearLayout implements AdapterView.OnItemClickListener
{
	////////////////////////////////////面板展开过程-图片切换处理//////////////////////////////
	public interface AdvitiseSlashStepListener
	{
		/**
		 * hash is 1 for the upward slide and 0 for the downward slide; step is the size computed
		 * by doSlashStep or doSlashStepDown.
		 */
		void onStep(View panel,int hash,int step);
	}
	
	/**
	 * These are the same strings as the map keys MyAdapter reads in getView, so callers can build
	 * row maps with them.
	 */
	public static final String APPICON="icon";
	public static final String APPDESC="desc";
	
	private ListView m_Items;
	
	private Drawable m_TitleImageDrable1;
	private Drawable m_TitleImageDrable2;
	private Drawable m_TitleImageDrable3;
	
	private Drawable m_PanelImageBkgnd;
	
    private ImageView m_TitleImage;
    
    /**
     * Two positions whose difference sets the size of each slide step; they are set through
     * setTop1 and setTop2 or directly.
     */
    public int m_Top1;
    public int m_Top2;
    
    ////////////////////////////////////////////////////////////////////////////////
    
    private MyAdapter mSimpleAdapter = null;
    
    private AdvitiseItemClick m_OnItemClick = null;
    
    /**
     * Alias of this, so the inner classes and the slide methods can pass the panel itself.
     */
    private MAAdvitisePanel me = this;
    
    ////////////////////////////////////////////////////////////////////////////////
    
    public MAAdvitisePanel(Context context)
    {
    	super(context);
    	initControl(null);
    }
    public MAAdvitisePanel(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	initControl(attrs);
    }
    
    /**
     * Parser and IO exceptions are printed and swallowed, so the constructor still completes even
     * if setup stops partway.
     */
    public void initControl(AttributeSet attrs)
    {
    	try
    	{
    		initControlInternal(attrs);
    	}
    	catch (XmlPullParserException e)
    	{
    		e.printStackTrace();
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
    }
    protected void initControlInternal(AttributeSet attrs) throws XmlPullParserException, IOException
    {
		setBackgroundDrawable(getResources().getDrawable(R.drawable.ma_color_transparent));
		setOrientation(LinearLayout.VERTICAL);
		
		// The title takes its natural height, and the list fills the rest of the vertical layout.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		m_TitleImage = new ImageView (getContext());
		m_TitleImage.setScaleType(ImageView.ScaleType.FIT_END);
		
		addView(m_TitleImage,lp);
		
		m_Items = new ListView(getContext());
		addView(m_Items,lp1);
				
		// Tapping the title always starts the downward slide.
		m_TitleImage.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				StartShowPAnelDown();
			}
		});
		
		// Styled attribute indices 0 to 2 give the three title images and index 3 the list
		// background. Each must be set, because a missing one leaves -1 as the id passed to
		// getDrawable.
		if (attrs != null)
		{
			TypedArray a = MASafeGuard.getInstance().obtainStyledAttributes(attrs,R.styleable.MAAdvitisePanel);
			m_TitleImageDrable1 = a.getResources().getDrawable(a.getResourceId(0, -1));
			m_TitleImageDrable2 = a.getResources().getDrawable(a.getResourceId(1, -1));
			m_TitleImageDrable3 = a.getResources().getDrawable(a.getResourceId(2, -1));
			m_PanelImageBkgnd = a.getResources().getDrawable(a.getResourceId(3, -1));
			/*
			 * 清空设置
			 */
			a.recycle();
			// Image 1 is the resting title image; images 2 and 3 are only shown by the slide
			// tasks.
			m_TitleImage.setImageDrawable(m_TitleImageDrable1);
		    m_Items.setBackgroundDrawable(m_PanelImageBkgnd);
		}
    }
    /*
     * 整个Panel面板
     */
    public void setTitleImage1(int id)
    {
    	// Only image 1 is applied at once; images 2 and 3 are stored for the next slide.
    	m_TitleImageDrable1 = getResources().getDrawable(id);
    	m_TitleImage.setImageDrawable(m_TitleImageDrable1);
    }
    /*
     * 上拉阶段的Panel面板
     */
    public void setTitleImage2(int id)
    {
    	m_TitleImageDrable2 = getResources().getDrawable(id);
    }
    /*
     * 下拉阶段的Panel面板
     */
    public void setTitleImage3(int id)
    {
    	m_TitleImageDrable3 = getResources().getDrawable(id);
    }
    
	/**
	 * 广告展示行(附带说明)
	 */
	public void setPanelImage(int id)
    {
    	m_PanelImageBkgnd = getResources().getDrawable(id);
		m_Items.setBackgroundDrawable(m_PanelImageBkgnd);
    }
	
	private AdvitiseSlashStepListener m_OnStep = null;
	public void SetOnStep(AdvitiseSlashStepListener aListener)
	{
		m_OnStep = aListener;
	}
	
	public void doSlashStep()
	{
		// The distance is scaled to 15 per 500 units and truncated. For example, m_Top1 100 and
		// m_Top2 600 give 15, a distance of 250 gives 7 (7.5 truncated), and a distance of -100
		// gives -3.
		int iStep = (m_Top2-m_Top1);
		iStep = (int)((iStep/500.0f)*15);
		if(m_OnStep != null)
		{
			m_OnStep.onStep(this,1,iStep);
		}
	}
	public void doSlashStepDown()
	{
		int iStep = (m_Top2-m_Top1);
		iStep = (int)((iStep/500.0f)*15);
		if(m_OnStep != null)
		{
			m_OnStep.onStep(this,0,iStep);
		}
	}
	public void setTop1(int top)
	{
		m_Top1=top;
	}
	public void setTop2(int top)
	{
		m_Top2=top;
	}
	//////////////////////////////////////////////////////////////
	
	
	
	
	
	
	DoShowAdvitisePAnel m_taskShow;
	AdvitisePAnelSlashHandle m_slashHandle;
	/**
	 * Stops the downward task and any earlier upward task before creating new ones, so a new
	 * upward slide replaces whichever one was running.
	 */
	public void StartShowPAnel()
	{
		if(m_taskShowDown != null)
		{
			// StopRunning only clears the loop flag. The 15 ms sleep matches the loop's own
			// interval, and only then is the reference dropped.
			m_taskShowDown.StopRunning();
			
			try
			{
				Thread.sleep(15);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			m_taskShowDown = null;
		}
		if(m_slashHandleDown != null)
		{
			m_slashHandleDown = null;
		}
		
		if(m_taskShow != null)
		{
			m_taskShow.StopRunning();
			try
			{
				Thread.sleep(15);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			m_taskShow = null;
		}
		if(m_slashHandle != null)
		{
			m_slashHandle = null;
		}
		
		// The handler is built with no looper argument, so it binds to the calling thread's
		// looper, and the step callbacks run on that thread.
		m_slashHandle = new AdvitisePAnelSlashHandle(me);
		m_taskShow = new DoShowAdvitisePAnel();
		
		// doTask reads the panel from index 0, which it sends as msg.obj, and the handler from
		// index 1.
		Object[] pms = new Object[1+1];
		pms[0] = me;
		pms[1] = m_slashHandle;
		m_taskShow.execute(pms);
	}
	/**
	 * Stops only the upward slide task; a running downward task is left alone.
	 */
	public void StopShowPAnel()
	{
		if(m_taskShow != null)
		{
			m_taskShow.StopRunning();
			
			try
			{
				Thread.sleep(15);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			m_taskShow = null;
		}
		
		if(m_slashHandle != null)
		{
			m_slashHandle = null;
		}
	}
	
    DoShowAdvitisePAnelDown m_taskShowDown;
    AdvitisePAnelSlashHandleDown m_slashHandleDown;
	/**
	 * Mirrors StartShowPAnel for the downward slide: it stops both directions, then starts the
	 * down task with a fresh down handler.
	 */
	public void StartShowPAnelDown()
	{
		if(m_taskShowDown != null)
		{
			m_taskShowDown.StopRunning();
			try
			{
				Thread.sleep(15);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			m_taskShowDown = null;
		}
		if(m_slashHandleDown != null)
		{
			m_slashHandleDown = null;
		}
		
		if(m_taskShow != null)
		{
			m_taskShow.StopRunning();
			
			try
			{
				Thread.sleep(15);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			m_taskShow = null;
		}
		if(m_slashHandle != null)
		{
			m_slashHandle = null;
		}
		
		m_slashHandleDown = new AdvitisePAnelSlashHandleDown(me);
		m_taskShowDown = new DoShowAdvitisePAnelDown();
		
		Object[] pms = new Object[1+1];
		pms[0] = me;
		pms[1] = m_slashHandleDown;
		m_taskShowDown.execute(pms);
	}
	public void StopShowPAnelDown()
	{
		if(m_taskShowDown != null)
		{
			m_taskShowDown.StopRunning();
			
			try
			{
				Thread.sleep(15);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			
			m_taskShowDown = null;
		}
		
		if(m_slashHandleDown != null)
		{
			m_slashHandleDown = null;
		}
	}
	
	class AdvitisePAnelSlashHandle extends Handler
	{
		/**
		 * This is the same code 6001 that the down handler uses; it does not clash, because each
		 * task posts only to its own handler.
		 */
		public static final int MA_SLASH_ADV_PANEL = 6001;
		MAAdvitisePanel m_panel;
		public AdvitisePAnelSlashHandle(MAAdvitisePanel maNm)
		{
			m_panel = maNm;
		}
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case MA_SLASH_ADV_PANEL:
				{
					// Messages whose obj is not this handler's panel, compared by reference, are
					// ignored.
					if(m_panel == msg.obj)
					{
						m_panel.doSlashStep();
					}
				}break;
			}
		}
	}
	
	class AdvitisePAnelSlashHandleDown extends Handler
	{
		public static final int MA_SLASH_ADV_PANEL = 6001;
		MAAdvitisePanel m_panel;
		public AdvitisePAnelSlashHandleDown(MAAdvitisePanel maNm)
		{
			m_panel = maNm;
		}
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case MA_SLASH_ADV_PANEL:
				{
					if(m_panel == msg.obj)
					{
						m_panel.doSlashStepDown();
					}
				}break;
			}
		}
	}
	
	class DoShowAdvitisePAnel extends UIDoAsyncTaskOnBackground
	{

		/**
		 * Cleared by StopRunning; doTask checks it once per 15 ms iteration, so the loop ends at
		 * its next check.
		 */
		private boolean isRunning = true;
		public void StopRunning()
		{
			isRunning = false;
		}
    	@Override
		public void doBeforeTask()
		{
    		// The upward slide shows title image 2 while it runs.
    		m_TitleImage.setImageDrawable(m_TitleImageDrable2);
		}
    	@Override
		public Object doTask(Object... param)
		{
    		// Posts one step message about every 15 ms until StopRunning clears the flag;
    		// doAfterTask ignores the returned 1.
    		while(isRunning)
    		{
    			AdvitisePAnelSlashHandle hdl = (AdvitisePAnelSlashHandle)param[1];
    			Message msg = new Message();
		        msg.what = AdvitisePAnelSlashHandle.MA_SLASH_ADV_PANEL;
		        msg.obj = param[0];
		        hdl.sendMessage(msg);
	        
		        try
		        {
		        	Thread.sleep(15);
		        }
		        catch (InterruptedException e)
		        {
		        	e.printStackTrace();
		        }
    		}
    		return 1;
		}
    	public void doAfterTask(Object result)
		{
    		// The slide ends on image 3, which must be an AnimationDrawable because it is cast and
    		// started; any other drawable type throws ClassCastException.
    		m_TitleImage.setImageDrawable(m_TitleImageDrable3);
    		((AnimationDrawable)m_TitleImageDrable3).start();
		}
    	
    	@Override
    	public void doBeforeCanceled()
    	{
    		
    	}
    	@Override
    	public void doProgressUpdate(Object... values)
    	{
    		
    	}
    	
    }
	
	class DoShowAdvitisePAnelDown extends UIDoAsyncTaskOnBackground
	{
		private boolean isRunning = true;
		public void StopRunning()
		{
			isRunning = false;
		}
		
		public void doBeforeTask()
		{
			
		}
		public Object doTask(Object... param)
		{
    		while(isRunning)
    		{
    			AdvitisePAnelSlashHandleDown hdl = (AdvitisePAnelSlashHandleDown)param[1];
    			Message msg = new Message();
		        msg.what = AdvitisePAnelSlashHandleDown.MA_SLASH_ADV_PANEL;
		        msg.obj = param[0];
		        hdl.sendMessage(msg);
	        
		        try
		        {
		        	Thread.sleep(15);
		        }
		        catch (InterruptedException e)
		        {
		        	e.printStackTrace();
		        }
    		}
    		return 1;
		}
		/**
		 * Stops the animation that the upward task started and restores image 1; the same
		 * AnimationDrawable cast applies here.
		 */
		public void doAfterTask(Object result)
		{
			((AnimationDrawable)m_TitleImageDrable3).stop();
			m_TitleImage.setImageDrawable(m_TitleImageDrable1);
		}
		
	    @Override
		public void doBeforeCanceled()
		{
			
		}
	    @Override
		public void doProgressUpdate(Object... values)
		{
			
		}
	}
	
	//设置广告展示项目
	public void setAdvtiseItems(List<Map<String, Object>> aItems)
	{
	    // The first call builds the adapter with the icon and desc keys. Later calls only swap its
	    // list, and setAdapter runs again each time so the list view rebinds to the new rows.
	    if(mSimpleAdapter == null)
	    {
		mSimpleAdapter = new MyAdapter(getContext(), aItems, R.layout.advtiseitem,
				  new String[]{"icon","desc"}, 
				  new int[]{R.id.advtiseitemappicon,R.id.advtiseitemappdesc});
	    }
	    else
	    {
	    	mSimpleAdapter.mList = aItems;
	    }
		m_Items.setAdapter(mSimpleAdapter);
		m_Items.setOnItemClickListener(this);
	}
	
	public interface AdvitiseItemClick
	{
		void onItemClick(View aPanel,int aItem);
	}
	public void SetAdItemOnClick(AdvitiseItemClick aListener)
	{
		m_OnItemClick = aListener;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		if(m_OnItemClick != null)
		{
			// Forwards only the row position, with the panel passed as the view.
			m_OnItemClick.onItemClick(me, position);
		}
	}
	public class MyAdapter extends SimpleAdapter
	{
		LayoutInflater mInflater;
		/**
		 * The overridden getters read this list. setAdvtiseItems replaces it, while the superclass
		 * keeps the list the adapter was built with.
		 */
		private List<? extends Map<String, ?>> mList;
		public MyAdapter(Context context, List<Map<String, Object>> data,int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
		}
	
		/**
		 * Count, item and view all come from mList, so a swapped list takes effect without a new
		 * adapter.
		 */
		public int getCount()
		{
			return mList.size();
		}
	
		public Object getItem(int position)
		{
			return mList.get(position);
		}
	
		public long getItemId(int position)
		{
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when the list view offers one, and inflates the row layout
			// only when it does not.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.advtiseitem, null);
			}
	
			ImageView iconApp = (ImageView)convertView.findViewById(R.id.advtiseitemappicon);
			// Each row map must hold a Drawable under "icon" and a String under "desc", or these
			// casts throw.
			iconApp.setImageDrawable((Drawable)mList.get(position).get("icon"));
	
			TextView descApp = (TextView)convertView.findViewById(R.id.advtiseitemappdesc);
			descApp.setText((String)mList.get(position).get("desc"));
			
			// The text colour is set to black on every bind, whatever the layout specifies.
			descApp.setTextColor(Color.BLACK);
	
			return convertView;
		}
	}
	
}
