/*
 * Draws a round gauge built from stacked bitmaps, a background arc whose sweep scales with a
 * factor set from outside, and two text lines showing a used value and the remainder up to a
 * limit. Two half-buttons under the centre disc react to touch: a press on one records it, and a
 * release on that same side starts one of two activities. Callers feed data through setvalues and
 * setR, which only store fields and post a redraw. onDraw then reads those fields and the pressed
 * and enabled flags to pick bitmaps and colours. onTouchEvent writes the pressed flags and asks
 * for a redraw.
 */
package com.calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;

import java.util.List;
import java.util.Map;

public class MS_TR_WifiView extends View {
	private Context con ;
	private BitmapFactory.Options opts;
	private Bitmap bm0,bm1,bm12,bm13,bm2,bm22,bm23,bm3,bm3c,bm32,bm33,bm4,bm6,bm7,bm72;
	
	private List<Map<String,String>> list;
	private float btnlwidth;
	private float btnlheight;
	private float btnmwidth;
	private float btnmheight;
	private float bm4width;
	private float bm4height;
	private float bm6width;
	private float bm5height;
	private float bm5width;
	private int w,h;
	private Paint paint,paint2,paint22,paint23,paint3;
	private float texty,textx;
	private Paint.FontMetrics fonttext,fonttext22,fonttext3;
	/**
	 * Pressed-state flags: bl and br mark the left and right buttons as held down since
	 * ACTION_DOWN, and bm and bmu pick the alternate centre bitmaps; bd gates the call to init.
	 */
	private Boolean bl,br,bm,bmu,bd;
	private Rect rect,rect2;
	private SharedPreferences sh;
	private float textx22,texty22,textx23,texty23;
	/**
	 * Y coordinate of the gauge centre in view pixels; each bitmap, the arc and the touch hit
	 * tests are placed relative to it and w/2.
	 */
	private float yuanxin;
	/**
	 * Fraction of the arc sweep to draw; 0 draws an empty arc and 1 draws the full endAngle.
	 */
	private float r=0;
	private float endAngle,startAngle;
	private MS_TR_DateModify dataModify;
	/**
	 * valueswifi is the amount used, and valueswifi2 is the limit that the remaining amount is
	 * measured against.
	 */
	private  double valueswifi;
	private  double valueswifi2;
	private Activity act;
	private Boolean textbool;
	private Boolean redbool;
	private Boolean wifi_mobile;
	private String monitorPoint;
	/**
	 * These enable flags are static, so every instance shares them, and each constructor resets
	 * them; btnl and btnr decide whether a press on that side registers and which bitmap is drawn.
	 */
	public static Boolean btnu;
	public static Boolean btnb;
	public static Boolean btnl;
	public static  Boolean btnr;
	private Paint mPaintBg=null;
	private Paint mPaintBg2=null;
	private RectF rectBg=null;
	
	/**
	 * Sets every pressed flag to false and the shared enable flags to their defaults, then opens
	 * the default SharedPreferences that onDraw reads the warning threshold from.
	 */
	public MS_TR_WifiView(Context context) {
		super(context);
		con=context;
		bl=false;br=false;bm=false;bmu=false;bd=false;
		btnb=false;
		btnu=true;
		btnl=true;
		btnr=true;
		textbool=false;
		redbool=false;
		wifi_mobile=true;
		sh=PreferenceManager.getDefaultSharedPreferences(getContext());
		
	}

	public MS_TR_WifiView(Context context, AttributeSet attrs) {
		super(context,attrs);
		con=context;
		bl=false;br=false;bm=false;bmu=false;bd=false;
		btnb=false;
		btnu=true;
		btnl=true;
		btnr=true;
		textbool=false;
		redbool=false;
		wifi_mobile=true;
		sh=PreferenceManager.getDefaultSharedPreferences(getContext());
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);

			
	}
	
	/**
	 * Each frame it rereads the view size and fetches bitmaps, derives the layout from the bitmap
	 * sizes, and draws back to front: ring image, arc, frame images, centre button, side buttons,
	 * then the text.
	 */
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas); 
		
		if(paint==null){
			paint=new Paint();
		}
		if(paint2==null){
			paint2=new Paint();
		}
		if(paint22==null){
			paint22=new Paint();
		}
		if(paint23==null){
			paint23=new Paint();
		}
		if(paint3==null){
			paint3=new Paint();
		}
		
		paint.setAntiAlias(true);
		
		w=this.getWidth(); 
		h=this.getHeight(); 

			if(opts==null){
				opts =new BitmapFactory.Options();
		    	opts.inJustDecodeBounds=false;
			}
			// The bitmaps are fetched again on every draw, and their widths and heights drive all
			// later geometry.
			bm1 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_lianjie1);
			bm12=MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_lianjie2);
			bm2 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bra);
			bm22=MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_brb);
			bm3 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bma2);
			bm32 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bmb2);
			bm4 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bp01);
		    bm6 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.custom_view_round_edge);	
		    bm7 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.tr_bp022_b2);
		    btnlwidth=bm1.getWidth();
		    btnlheight=bm1.getHeight();
		    btnmwidth=bm3.getWidth();
		    btnmheight=bm3.getHeight();
		    bm4width=bm4.getWidth();
		    bm4height=bm4.getHeight();
		    bm6width=bm6.getWidth();
		    // The integer division happens before the float assignment, so for h=600 the centre is
		    // 300-40=260.
		    yuanxin= h/2- h/15;
		    paint2.setColor(getResources().getColor(R.color.bule));
		    // Text sizes scale with the centre bitmap width, so the labels grow and shrink with
		    // the drawable density.
		    paint2.setTextSize(btnmwidth*(float)0.35);
		    paint2.setTextAlign(Paint.Align.CENTER);
		    paint2.setAntiAlias(true); 
		    paint22.setColor(getResources().getColor(R.color.hui));
		    paint22.setTextSize(btnmwidth*(float)0.11);
		    paint22.setTextAlign(Paint.Align.CENTER);
		    paint22.setAntiAlias(true); 
		    paint23.setColor(getResources().getColor(R.color.chenghong1));
		    paint23.setTextSize(btnmwidth*(float)0.11);
		    paint23.setTextAlign(Paint.Align.CENTER);
		    paint23.setAntiAlias(true); 
		    fonttext=paint2.getFontMetrics();
		    textx=w/2;
		    texty=yuanxin-((float)(btnmwidth/16))-(fonttext.ascent+fonttext.descent)/2;
		    fonttext22=paint22.getFontMetrics();
		    textx22=w/2;	
		    textx23=w/2;	
		    // Subtracting half of (ascent+descent) centres each text line vertically on its target
		    // y instead of using y as the baseline.
		    texty22=yuanxin-(float)(btnmwidth/20)-(fonttext22.ascent+fonttext22.descent)/2;
		    texty23=yuanxin+(float)(btnmwidth/11)-(fonttext22.ascent+fonttext22.descent)/2;
	        fonttext3=paint3.getFontMetrics();
	        canvas.drawBitmap(bm7, w/2-bm7.getWidth()/2, yuanxin-bm7.getHeight()/2-2, paint);
		    if(!bd){
		    init(canvas);}
		    // The warning threshold comes from a preference keyed by the monitor point; when it is
		    // absent it defaults to 100 below the limit, e.g. limit 500 gives warn 400.
		    int warn =sh.getInt(monitorPoint+"-value2",(int)(valueswifi2-100));
		    // background arc
		    canvas.drawArc(rectBg, 180-startAngle, -(r)*endAngle, false, mPaintBg2);
		    canvas.drawBitmap(bm4,w/2-bm4width/2, yuanxin-btnmheight/2-(float)(bm4height-btnmheight-btnlheight/2)/2-2, paint);
		    canvas.drawBitmap(bm6,w/2-bm6width/2, yuanxin-bm6width/2-2, paint);
		    // The centre bitmap shows the normal or btnb variant unless a pressed flag is set, and
		    // bm wins over bmu.
		    if(!bm&&!bmu){
		    	if(btnb){
		    	canvas.drawBitmap(bm33,w/2-btnmwidth/2+1, yuanxin-btnmheight/2, paint);  
		    	}else{
			    canvas.drawBitmap(bm3,w/2-btnmwidth/2+1, yuanxin-btnmheight/2, paint);  
		    	}
			    }
		    else {
		    	if(bm){
		    		canvas.drawBitmap(bm32,w/2-btnmwidth/2+1, yuanxin-btnmheight/2, paint);
		    	}
		    	else if(bmu){
		    		canvas.drawBitmap(bm3c,w/2-btnmwidth/2+1, yuanxin-btnmheight/2, paint);
		    	}
		    }
		    // A held button shows its pressed image; otherwise the enable flag picks between the
		    // normal and the alternate image.
		    if(!bl){
		    	if(btnl){
		    		canvas.drawBitmap(bm1,w/2-btnlwidth, yuanxin+btnmheight/2-btnlheight/2, paint);	
		    	}else{
		    		canvas.drawBitmap(bm13,w/2-btnlwidth, yuanxin+btnmheight/2-btnlheight/2, paint);
		    	}
		  }else {
			  canvas.drawBitmap(bm12,w/2-btnlwidth, yuanxin+btnmheight/2-btnlheight/2, paint);
			  }
		    if(!br){
		    	if(btnr){
		    		canvas.drawBitmap(bm2,w/2+1, yuanxin+btnmheight/2-btnlheight/2, paint);	
		    	}else{
		    		canvas.drawBitmap(bm23,w/2+1, yuanxin+btnmheight/2-btnlheight/2, paint);
		    	}
		    }
		  else {canvas.drawBitmap(bm22,w/2+1, yuanxin+btnmheight/2-btnlheight/2, paint);
		    }
		   
		    canvas.drawText(getResources().getString(R.string.ms_tr_have_use)+valueswifi+(getResources().getString(R.string.ms_rec_minite)), textx22, texty22, paint22);
		    // When usage reaches the threshold the remaining line switches to paint23's colour;
		    // e.g. used 420 against warn 400 and limit 500 shows 80 in that colour.
		    if(valueswifi>=warn){
		    	canvas.drawText(getResources().getString(R.string.ms_tr_leave)+(valueswifi2-valueswifi)+(getResources().getString(R.string.ms_rec_minite)), textx23, texty23, paint23);	
		    }else{
		    	canvas.drawText(getResources().getString(R.string.ms_tr_leave)+(valueswifi2-valueswifi)+(getResources().getString(R.string.ms_rec_minite)), textx23, texty23, paint22);
		    }			
		 
	}
	
	
	/**
	 * Sets up the arc bounds and its two stroke paints, then derives the arc's start and sweep
	 * angles from the ratio of the side button width to the combined widths.
	 */
	private void init(Canvas canvas){
		// compute the bounds of the background arc
				if(rectBg==null){
					// Created only once, so the bounds keep the view size and bitmap sizes from
					// the first draw even if the view is later resized.
					rectBg = new RectF(
							w/2-btnmwidth/2-btnlheight/4+2,
							yuanxin-btnmheight/2-btnlheight/4-1,
							w/2+btnmwidth/2+btnlheight/4-2,
							yuanxin+btnmheight/2+btnlheight/4+1
						);
			
				}
				if(mPaintBg==null){
					mPaintBg=new Paint();
				}
				mPaintBg.setAntiAlias(true);
				mPaintBg.setStyle(Paint.Style.STROKE);
				// The stroke is half a side-button height plus 3 px, so the ring lines up with the
				// band where the side buttons sit.
				mPaintBg.setStrokeWidth(btnlheight/2+3);
				mPaintBg.setColor(getResources().getColor(R.color.lv));
				if(mPaintBg2==null){
					mPaintBg2=new Paint();
				}
				mPaintBg2.setAntiAlias(true);
				mPaintBg2.setStyle(Paint.Style.STROKE);
				mPaintBg2.setStrokeWidth(btnlheight/2+3);
				mPaintBg2.setColor(getResources().getColor(R.color.qianbai));
				startAngle=(float) (180-Math.sin(btnlwidth/(btnmwidth+btnlwidth))/3.141592653589793*180+2.5); 
				 endAngle=(float) (2*Math.sin(btnlwidth/(btnmwidth+btnlwidth))/3.141592653589793*180+180-5); 
				 Log.v("bitmap","startAngle="+Math.sin(30)+",endAngle="+Math.asin(btnlwidth/(btnmwidth+btnlwidth))/3.141592653589793*180);
	}
			
	
	/**
	 * Hit tests use the distance from (w/2, yuanxin): points inside the centre disc are ignored,
	 * and points in the surrounding ring are split into left and right halves below the side
	 * buttons' top edge.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		boolean flog=false;
		
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if((btnmheight/2)>Math.sqrt(Math.pow(x-w/2, 2)+Math.pow(y-yuanxin, 2))&&y>(yuanxin+btnmheight/6)){
				// presses on the middle button are ignored
			}
			else if((btnmheight/2)>Math.sqrt(Math.pow(x-w/2, 2)+Math.pow(y-yuanxin, 2))&&y<(yuanxin+btnmheight/6)){
				// presses on the middle button are ignored
			}
			else if ((btnmheight/2+btnlheight/2)>Math.sqrt(Math.pow(x-w/2, 2)+Math.pow(y-yuanxin, 2)))
			{	
				if (x>w/2
					&&x<w/2+btnlwidth
					&&y>yuanxin+btnmheight/2-btnlheight/2
					)
				{
					Log.d("bitmap", "\u70b9\u4e2d\u53f3\u4fa7\u6309\u94ae");
					if(btnr){
						br = true;
						invalidate();
					}			
				}
			
				else if(x<w/2
					&&x>w/2-btnlwidth
					&&y>yuanxin+btnmheight/2-btnlheight/2
					)
				{
					Log.d("bitmap", "\u70b9\u4e2d\u5de6\u4fa7\u6309\u94ae");
					if(btnl){
						bl = true;
						invalidate();
					}
				}
	
				
			}
			
			
			// Returning true on ACTION_DOWN makes the view receive the matching ACTION_UP, which
			// carries the navigation.
			flog = true;
			
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if((btnmheight/2)>Math.sqrt(Math.pow(x-w/2, 2)+Math.pow(y-yuanxin, 2))&&y>(yuanxin+btnmheight/6)){
				// releases on the middle button are ignored
			}
			else if((btnmheight/2)>Math.sqrt(Math.pow(x-w/2, 2)+Math.pow(y-yuanxin, 2))&&y<(yuanxin+btnmheight/6)){
				// releases on the middle button are ignored
			}
			else if ((btnmheight/2+btnlheight/2)>Math.sqrt(Math.pow(x-w/2, 2)+Math.pow(y-yuanxin, 2)))
			{
				if (x>w/2
					&&x<w/2+btnlwidth
					&&y>yuanxin+btnmheight/2-btnlheight/2
					)
				{	
					Log.w("bitmap", "\u62ac\u8d77\u65f6\u6240\u5728\u533a\u57df\uff1a\u53f3\u4fa7\u6309\u94ae");
					// Navigation needs both a press recorded on this side and a release inside the
					// same region, so sliding from one button to the other opens nothing.
					if(br){
						Intent intent2=new Intent(con,MS_TR_WifiDayTraffic.class);
						intent2.putExtra("wifi", "wifidetails");
						((Activity)con).startActivity(intent2);
					}
				}
			
				else if(x<w/2
					&&x>w/2-btnlwidth
					&&y>yuanxin+btnmheight/2-btnlheight/2
					)
				{	
					Log.w("bitmap", "\u62ac\u8d77\u65f6\u6240\u5728\u533a\u57df\uff1a\u5de6\u4fa7\u6309\u94ae");
					if(bl){
						Log.i("bitmap", "\u6309\u952e\uff1a\u5de6\u4fa7\u6309\ufffd?\u751f\u6548,\u8df3\u8f6c\u5230wifi\u6d41\u91cf\u8be6\u60c5");
							Intent intent1=new Intent(con,MS_TR_WiFiRecord.class);
						((Activity)con).startActivity(intent1);
					}
			
				}
	
					
					}
		
				// Every release clears all pressed flags whether or not it hit a button, so no
				// button stays drawn as pressed.
				bm=false;
				bmu=false;
				br = false;
				bl = false;
				
				invalidate();
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			// moves are left to the default handling
		}else
		{
			// Any other action, such as a cancel, also clears the pressed state and redraws.
			Log.w("AntivirusView", "\u5176\u5b83\u52a8\u4f5c\uff1a\u6b64\u65f6x="+x+",y="+y);
			bm=false;
			bmu=false;
			br = false;
			bl = false;
			
			invalidate();
		}
		return flog||super.onTouchEvent(event);
	}
	
	/**
	 * Can be called from any thread because it uses postInvalidate; values outside 0..1 shorten or
	 * extend the sweep proportionally.
	 */
	public void setR(float r2){
		r=r2;
		postInvalidate();
	}
	
	/**
	 * Stores the used amount, the limit and the preference key prefix for the threshold, then
	 * schedules a redraw; used values above the limit show a negative remainder.
	 */
	public void setvalues(double valuewifi,double valuewifi2,String monitorPoint){
		valueswifi=valuewifi;
		valueswifi2=valuewifi2;
		this.monitorPoint=monitorPoint;
		postInvalidate();
	}
	
	public void invalidateNow(){
		postInvalidate();
		
	}
	
	/**
	 * Releases no bitmaps itself and only asks the VM to run garbage collection.
	 */
	public void clearbitmapwifi(){		
		System.gc();	
	}	


}
