/*
 * Draws a pie of used versus remaining mobile data as a stack of filled wedges that gives it
 * visible depth. initAll, run from every constructor, passes the stored startDay and stopDay
 * strings to the database total, adds the stored correction and turns both shares of the maximum
 * from getMaxMobileFlowonThisMonth into whole-degree angles. onMeasure records the size that
 * onDraw uses for the wedge bounds. setThickness changes the depth and redraws, but the angles
 * change only when initAll runs again.
 */
package com.calbelia.MATrafficstates;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * 
 * 该组件为使用canvas画出环形图
 */
public class MobilePieChartView extends View {

	public MobilePieChartView(Context context) {
		super(context);
		initAll();
	}
	public MobilePieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAll();
	}		
	public MobilePieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAll();
	}
	private static final String REVISE_KEY="revise_etp";
	/**
	 * 设置view大小
	 */
	public int width;
	public int height;

	int areaWidth,areaHight;
	int areaX=1;
	int areaY=22;// 画图的 高度 以及 宽度

	private int thickness=20;
	double[]values=new double[2];// 详细数值
	int [] percent;
	int []angles=new int[2];// 转化为 角度

	int colors[];// 环 的 填充颜色
	int shade_colors[];// 阴影填充颜色

	SharedPreferences sharedPreferences;//获取SharedPreference
	private DataModify dataModify;//从数据库获得临时流量
	private MySharedpreference myshare;//获取SharedPreference

	WebView webView;
	
	/** 
	 * 初始化颜色和角度等
	 */
	public void initAll(){
		myshare=new MySharedpreference(getContext());
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getContext());
		//手机流量统计
		dataModify=DataModify.getInstance(getContext());
		String start=sharedPreferences.getString("startDay", null);
		String stop=sharedPreferences.getString("stopDay", null);
        //获取补正流量
		String revise=myshare.getYYLL();
		
		// The correction is a string of bytes that defaults to "0", so it is added to the database
		// total before both are divided by 1024*1024.
		values[0] = (dataModify.getTotalGprsUse(start, stop)+Double.parseDouble(revise)) / (1024.0 * 1024.0); // 已用流量GPRS

		values[1] = dataModify.getMaxMobileFlowonThisMonth() - values[0]; // 剩余流量GPRS

		// When usage reaches or passes the maximum, the used wedge fills the whole pie and the
		// remaining one is empty.
		if(values[0]>=dataModify.getMaxMobileFlowonThisMonth()){
			values[0]=dataModify.getMaxMobileFlowonThisMonth();
			values[1]=0;
		}
		// The cast truncates, and the remaining angle is 360 minus this one, so the two always sum
		// to 360. For example, 300 used of 1000 gives 108 and 252, while 333 of 1000 gives 119.88,
		// cast to 119, and 241.
		angles[0] = (int) (values[0] / dataModify.getMaxMobileFlowonThisMonth() * 360);// 转换成角度
		angles[1] = 360-angles[0];// 转换成角度
		
        //设置使用流量颜色和剩余流量颜色
		colors = new int[] { Color.rgb(255, 0, 0),
				Color.rgb(17, 186, 235)};

		shade_colors=new int[]{Color.rgb(189, 6, 6),
				Color.rgb(3, 130, 167)};

		percent=new int[]{angles[0],angles[1]};
	}
	/**
	 * 设置圆环占据总大小的大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		height=MeasureSpec.getSize(heightMeasureSpec);
		width=MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置圆环深度
	 * @param thickness
	 */
	public void setThickness(int thickness){
		this.thickness=thickness;
		// Keeps the top layer, drawn at areaY-thickness, two pixels below the view's top edge; the
		// defaults of 20 and 22 follow the same rule.
		areaY=thickness+2;
		invalidate();
	}
	/**
	 * 绘制环
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		areaWidth=width-2;
		areaHight=height-2;

		Paint mPaint=new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true); // 防止边缘的锯齿
		mPaint.setStrokeWidth(1);
		// Draws thickness+1 layers from the bottom (i=0, top at areaY) upward, each shifted up one
		// pixel and painted in the darker shade colors, so the stacked edges look like the pie's
		// side.
		for(int i=0;i<=thickness;i++){

			int tempAngle=0;
			for(int j=0;j<percent.length;j++){

				mPaint.setColor(shade_colors[j]);
				// With useCenter true each arc is a filled wedge; wedges start at 0 degrees and
				// follow one another, used share first.
				canvas.drawArc(new RectF(areaX, areaY-i, areaX+areaWidth,areaHight-i), tempAngle, percent[j], true,mPaint);
				tempAngle+=percent[j];

			}
			// Only on the highest layer are the bright colors painted over the shade to form the
			// top face; tempAngle starts at 360 here, which gives the same positions as 0.
			if(i==thickness){
				for(int j=0;j<percent.length;j++){

					mPaint.setColor(colors[j]);
					canvas.drawArc(new RectF(areaX, areaY-i, areaX+areaWidth,areaHight-i), tempAngle, percent[j], true,mPaint);
					tempAngle+=percent[j];

				}


			}
		}
	}
}
