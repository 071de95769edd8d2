/*
 * Draws a round control panel and turns touches on it into actions. The panel has a large middle
 * button split into upper and lower touch zones, two smaller buttons below it on the left and
 * right, a progress arc and a status text. Each onDraw queries ApInterceptBLL with the
 * ApInterceptPAR built in the constructor, then picks the status art and a count from the result.
 * Every bitmap is placed around a centre point derived from the view size. onTouchEvent marks a
 * zone as pressed on ACTION_DOWN and acts only if ACTION_UP lands in the same zone, while setR
 * supplies the progress that both the percentage text and the arc read.
 */
package calbelia.safeguard.adclean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;

public class ADclean_Bit_View extends View {
    private float progress;// 进度

    private Paint paint;
    private Paint paint2;
    private Paint paint22;
    private Paint paint23;
    private Paint paint3;
    /**
     * Host activity, used to start the screens opened by the left and right buttons.
     */
    private final Activity act;

    private Paint mPaintBg = null;
    private RectF rectBg = null;
    private float startAngle;
    private float endAngle;

    private float textx;
    private float texty;
    private float textx22;
    private float texty22;
    private float textx23;
    private float texty23;
    private float bm4height;
    private float bm4width;
    private float bm5height;
    private float bm5width;
    private float bm6width;
    private float yuanxin;// 圆心的y坐标

    private Bitmap bm0;
    private Bitmap bm1;
    private Bitmap bm12;
    private Bitmap bm13;
    private Bitmap bm2;
    private Bitmap bm22;
    private Bitmap bm23;
    private Bitmap bm3;
    private Bitmap bm32;
    private Bitmap bm33;
    private Bitmap bm3c;
    private Bitmap bm4;
    private Bitmap bm6;
    private Bitmap bm7;
    private Bitmap bm72;
    private float btnlwidth;
    private float btnlheight;
    private float btnmwidth;
    private float btnmheight;

    private BitmapFactory.Options opts;
    private FontMetrics fonttext, fonttext22, fonttext3; // fontStyle
    private Boolean textbool;
    private Boolean redbool;
    private Rect rect;
    private Rect rect2;

    private Context con;
    private int viewWidth, viewHeight;
    private Boolean leftPressed, rightPressed, middlePressed, upperPressed;
    /**
     * Static, so every instance shares it and each constructor resets it; once true, the middle
     * and upper zones ignore ACTION_DOWN and the middle button shows its used image.
     */
    public static Boolean btnb;

    /**
     * While false, the left button ignores presses and the text area shows the percentage instead
     * of the count.
     */
    public static Boolean btnl;
    /**
     * While false, the right button ignores presses.
     */
    public static Boolean btnr;
    public static Boolean btnu;

    private MySharedPerferences mshared;
    private ApInterceptBLL abll;
    private ApInterceptPAR apar;
    /**
     * Read once in the constructor, so a root state stored later is not seen by this instance.
     */
    private boolean isroot;
    /**
     * Starts from the stored preference and turns true on a middle or upper release; it decides
     * whether the progress arc is drawn.
     */
    private Boolean firstRun;
    private Dialog root_dialog;// 显示root的弹窗
    private View root_dialog_view;
    private Button root_dialog_btn;

    public ADclean_Bit_View(final Context context, final Activity activity) {
        super(context);
        con = context;
        this.act = activity;
        leftPressed = false;
        rightPressed = false;
        middlePressed = false;
        upperPressed = false;
        btnb = false;

        // Resets the shared static flags, so a new view starts with the side buttons enabled and
        // the middle button usable, whatever an earlier instance left behind.
        btnu = true;
        btnl = true;
        btnr = true;

        textbool = false;
        redbool = false;
        progress = 0.0f;
        if (mshared == null)
            // 获取单例
            mshared = MySharedPerferences.GetInstance();
        if (abll == null)
            abll = new ApInterceptBLL(context);
        if (apar == null) {
            apar = new ApInterceptPAR();
            // onDraw passes this object to queryByLevel, so the level set here decides which
            // entries are counted.
            apar.setLevel(ADCleanFragment.LEVEL2);
        }
        isroot = mshared.getIsRoot();
        firstRun = mshared.getfirstbool();

        // Built once and reused; it is shown when the right button is released on a device without
        // root, and its button only dismisses it.
        root_dialog = new Dialog(activity, R.style.dialog);
        root_dialog_view = LayoutInflater.from(con).inflate(
                R.layout.ad_root_dialog, null);
        root_dialog.setContentView(root_dialog_view);
        root_dialog_btn = (Button) root_dialog_view
                .findViewById(R.id.ad_rootdialog_btn);
        root_dialog_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                root_dialog.dismiss();
            }
        });

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * onDraw中做对象创建
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null)
            paint = new Paint(); // 画笔
        if (paint2 == null)
            paint2 = new Paint();
        if (paint22 == null)
            paint22 = new Paint();
        if (paint23 == null)
            paint23 = new Paint();
        if (paint3 == null)
            paint3 = new Paint();
        paint.setAntiAlias(true);

        viewWidth = this.getWidth(); // 控件宽度
        viewHeight = this.getHeight();// 控件高度
        // Queried on every draw, so the status image and the count follow the current data without
        // any extra refresh call.
        list = abll.queryByLevel(apar);
        if (list.size() > 0) {
            redbool = true;
        } else {
            redbool = false;
        }
        if (opts == null) {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;// 如果设为true只为读取得到的参数
        }

        // Bitmaps are fetched from MASafeGuard on each draw; the sizes of bm1, bm3, bm4 and bm6
        // read just below drive the whole layout.
        bm0 = MASafeGuard.getInstance().getBitmapByresID(
                R.drawable.ms_custom_view_bg);
        bm1 = MASafeGuard.getInstance().getBitmapByresID(
                R.drawable.antivirus_report_btn_nomal);
        bm12 = MASafeGuard.getInstance().getBitmapByresID(
                R.drawable.antivirus_report_btn_pressed);
        bm13 = MASafeGuard.getInstance().getBitmapByresID(
                R.drawable.antivirus_report_btn_nomal);

        bm2 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bra);
        bm22 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_brb);
        bm23 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bra);
        bm3 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bma);
        bm32 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bmb);
        bm33 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bmaaa);
        bm3c = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bmb);
        bm4 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bp01);
        bm6 = MASafeGuard.getInstance().getBitmapByresID(
                R.drawable.ms_custom_view_round_edge);
        bm7 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bp021);
        bm72 = MASafeGuard.getInstance().getBitmapByresID(R.drawable.ad_bp022);
        btnlwidth = bm1.getWidth();
        btnlheight = bm1.getHeight();
        btnmwidth = bm3.getWidth();
        btnmheight = bm3.getHeight();
        bm4width = bm4.getWidth();
        bm4height = bm4.getHeight();
        bm6width = bm6.getWidth();
        // Integer division: a 560 px high view gives 280 + 20 = 300, and a 561 px one gives the
        // same 300.
        yuanxin = viewHeight / 2 + viewHeight / 28;
        paint2.setColor(this.getResources().getColor(R.color.bule));
        // Text sizes scale with the middle button: a 200 px wide button gives 70 px for the
        // percentage, 20 px for the label and 80 px for the count.
        paint2.setTextSize(btnmwidth * 0.35f);
        paint2.setTextAlign(Align.CENTER);
        paint2.setAntiAlias(true);// 设置用了抗锯齿
        paint22.setColor(this.getResources().getColor(R.color.hui));
        paint22.setTextSize(btnmwidth * 0.1f);
        paint22.setTextAlign(Align.CENTER);
        paint22.setAntiAlias(true);// 设置用了抗锯齿
        paint23.setColor(0xffea7727);
        paint23.setTextSize(btnmwidth * 0.4f);
        paint23.setTextAlign(Align.CENTER);
        paint23.setAntiAlias(true);// 设置用了抗锯齿
        paint23.setFakeBoldText(true);

        fonttext = paint2.getFontMetrics();
        textx = viewWidth / 2;
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs on the target line; with ascent -65 and descent 17 the baseline moves 24 px down.
        texty = yuanxin - btnmwidth / 16 - (fonttext.ascent + fonttext.descent)
                / 2;
        fonttext22 = paint22.getFontMetrics();
        textx22 = viewWidth / 2;
        textx23 = viewWidth / 2;
        texty22 = yuanxin + btnmwidth / 8
                - (fonttext22.ascent + fonttext22.descent) / 2;
        // The count baseline sits above the label baseline, so the number is drawn over its
        // caption.
        texty23 = yuanxin - btnmwidth / 14
                - (fonttext22.ascent + fonttext22.descent) / 2;
        fonttext3 = paint3.getFontMetrics();
        if (rect == null)
            rect = new Rect(0, 0, bm0.getWidth(), bm0.getHeight());
        if (rect2 == null)
            rect2 = new Rect(0, 0, viewWidth, viewHeight);

        // Bounds of the middle button grown by a quarter of the side button height on each side,
        // with 1 to 2 px nudges; the arc stroke is centred on this outline.
        rectBg = new RectF(viewWidth / 2 - btnmwidth / 2 - btnlheight / 4 + 2,
                yuanxin - btnmheight / 2 - btnlheight / 4 - 1, viewWidth / 2
                + btnmwidth / 2 + btnlheight / 4 - 2, yuanxin + btnmheight / 2
                + btnlheight / 4 + 1);

        // Order matters: the background is stretched to the full view first, and each later
        // bitmap, the arc and the text paint over what came before.
        canvas.drawBitmap(bm0, null, rect2, paint);
        // The status art switches as soon as the query returns any entry.
        if (!redbool) {
            canvas.drawBitmap(bm7, viewWidth / 2 - bm7.getWidth() / 2, yuanxin
                    - bm7.getHeight() / 2 - 2, paint);
        } else {
            canvas.drawBitmap(bm72, viewWidth / 2 - bm72.getWidth() / 2,
                    yuanxin - bm72.getHeight() / 2 - 2, paint);
        }
        // The arc is drawn before bm4, bm6 and the buttons, so those images can cover parts of it.
        if (firstRun)
            init(canvas);
        canvas.drawBitmap(bm4, viewWidth / 2 - bm4width / 2, yuanxin
                - btnmheight / 2 - (bm4height - btnmheight - btnlheight / 2)
                / 2 - 2, paint);
        canvas.drawBitmap(bm6, viewWidth / 2 - bm6width / 2, yuanxin - bm6width
                / 2 - 2, paint);
        // A held zone takes precedence over the idle image, and the idle image changes once btnb
        // is set.
        if (!middlePressed && !upperPressed) {
            if (btnb) {
                canvas.drawBitmap(bm33, viewWidth / 2 - btnmwidth / 2 + 1,
                        yuanxin - btnmheight / 2, paint);

            } else {
                canvas.drawBitmap(bm3, viewWidth / 2 - btnmwidth / 2 + 1,
                        yuanxin - btnmheight / 2, paint);

            }
        } else if (middlePressed) {
            canvas.drawBitmap(bm32, viewWidth / 2 - btnmwidth / 2 + 1, yuanxin
                    - btnmheight / 2, paint);
        } else if (upperPressed) {
            canvas.drawBitmap(bm3c, viewWidth / 2 - btnmwidth / 2 + 1, yuanxin
                    - btnmheight / 2, paint);
        }
        // While held the pressed image wins; otherwise btnl chooses between bm1 and bm13.
        if (!leftPressed) {
            if (btnl)
                canvas.drawBitmap(bm1, viewWidth / 2 - btnlwidth, yuanxin
                        + btnmheight / 2 - btnlheight / 2, paint);
            else
                canvas.drawBitmap(bm13, viewWidth / 2 - btnlwidth, yuanxin
                        + btnmheight / 2 - btnlheight / 2, paint);
        } else
            canvas.drawBitmap(bm12, viewWidth / 2 - btnlwidth, yuanxin
                    + btnmheight / 2 - btnlheight / 2, paint);

        if (!rightPressed) {
            if (btnr)
                canvas.drawBitmap(bm2, viewWidth / 2 + 1, yuanxin + btnmheight
                        / 2 - btnlheight / 2, paint);
            else
                canvas.drawBitmap(bm23, viewWidth / 2 + 1, yuanxin + btnmheight
                        / 2 - btnlheight / 2, paint);
        } else
            canvas.drawBitmap(bm22, viewWidth / 2 + 1, yuanxin + btnmheight / 2
                    - btnlheight / 2, paint);

        // Unlike the firstRun field, this reads the stored flag on each draw, and while it is true
        // only the percentage is shown.
        if (mshared.getfirstbool()) {
            canvas.drawText((int) (progress * 100f) + "%", textx, texty, paint2);
        } else {
            if (textbool)
                canvas.drawText((int) (progress * 100f) + "%", textx, texty,
                        paint2);
            else {
                if (btnl) {
                    canvas.drawText(
                            getResources().getString(R.string.ms_ad_danger_apps),
                            textx22, texty22, paint22);
                    // The count is blue when no entry matched and orange otherwise.
                    if (list.size() == 0)
                        paint23.setColor(getResources().getColor(R.color.bule));
                    else
                        paint23.setColor(0xffea7727);
                    canvas.drawText(list.size() + "", textx23, texty23, paint23);
                } else
                    canvas.drawText((int) (progress * 100f) + "%", textx, texty,
                            paint2);
            }

        }

    }

    private List<Map<String, String>> list;

    /**
     * Draws the remaining part of the white progress ring around the middle button.
     */
    private void init(Canvas canvas) {
        // 轮廓背景
        if (mPaintBg == null)
            mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);// 设置用了抗锯齿
        mPaintBg.setStyle(Paint.Style.STROKE);// 设置画笔风格
        // Half the side button height plus 3 px, so the band fills the gap between the middle
        // button and the side buttons.
        mPaintBg.setStrokeWidth(btnlheight / 2 + 3);// 设置线宽
        mPaintBg.setColor(Color.WHITE);

        // 根据按钮尺寸计算圆弧的起始角度和总角度
        startAngle = (float) (180 - Math.sin(btnlwidth
                / (btnmwidth + btnlwidth))
                / Math.PI * 180 + 2.5);
        endAngle = (float) ( 2*Math.sin(btnlwidth
                / (btnmwidth + btnlwidth))
                / Math.PI * 180 +180 - 5);

        // The start moves forward by progress times the total while the sweep shrinks by the same
        // amount, so the arc empties from its start side; at progress 0.5 in the example it runs
        // from 270 over 106.25 degrees, and at 1 the sweep is 0.
        canvas.drawArc(rectBg, (progress * endAngle) + startAngle, endAngle
                - (progress * endAngle), false, mPaintBg);

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        boolean ret;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Inside the middle circle, a touch below yuanxin + btnmheight / 6 is the lower zone
            // and one above it is the upper zone.
            if (btnmheight / 2 > Math.sqrt(Math.pow(x - viewWidth / 2, 2)
                    + Math.pow(y - yuanxin, 2))
                    && y > yuanxin + btnmheight / 6) {
                if (!btnb) {
                    middlePressed = true;
                    this.invalidate();
                }
            } else if (btnmheight / 2 > Math.sqrt(Math.pow(x - viewWidth / 2, 2)
                    + Math.pow(y - yuanxin, 2))
                    && y < yuanxin + btnmheight / 6) {
                if (!btnb) {
                    upperPressed = true;
                    this.invalidate();
                }
            } else if (btnmheight / 2 + btnlheight / 2 > Math.sqrt(Math.pow(x - viewWidth / 2, 2)
                    + Math.pow(y - yuanxin, 2))) {
                if (x > viewWidth / 2 && x < viewWidth / 2 + btnlwidth
                        && y > yuanxin + btnmheight / 2 - btnlheight / 2) {
                    if (btnr) {
                        rightPressed = true;
                        this.invalidate();
                    }
                } else if (x < viewWidth / 2 && x > viewWidth / 2 - btnlwidth
                        && y > yuanxin + btnmheight / 2 - btnlheight / 2) {
                    if (btnl) {
                        leftPressed = true;
                        this.invalidate();
                    }
                }
            }
            // Returning true for ACTION_DOWN is what makes the view receive the matching move and
            // up events.
            ret = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (btnmheight / 2 > Math.sqrt(Math.pow(x - viewWidth / 2, 2)
                    + Math.pow(y - yuanxin, 2))
                    && y > yuanxin + btnmheight / 6) {
                // Acts only if the press started in this same zone, so sliding in from another
                // zone does nothing.
                if (middlePressed) {
                    MobclickAgent.onEvent(con, "11001");
                    firstRun = true;
                    // 设置清理按钮置灰
                    btnr = false;
                    btnl = false;
                    btnb = true;
                    this.invalidate();
                    // After this btnb is true, so both middle zones ignore presses until the flag
                    // is cleared again.
                    ADCleanFragment.handl.sendEmptyMessage(10086);
                }
            } else if (btnmheight / 2 > Math.sqrt(Math.pow(x - viewWidth / 2, 2)
                    + Math.pow(y - yuanxin, 2))
                    && y < yuanxin + btnmheight / 6) {
                if (upperPressed) {
                    MobclickAgent.onEvent(con, "11012");
                    firstRun = true;
                    btnr = false;
                    btnl = false;
                    btnb = true;
                    this.invalidate();
                    ADCleanFragment.handl.sendEmptyMessage(10086);
                }
            } else if (btnmheight / 2 + btnlheight / 2 > Math.sqrt(Math.pow(x - viewWidth / 2, 2)
                    + Math.pow(y - yuanxin, 2))) {

                if (x > viewWidth / 2 && x < viewWidth / 2 + btnlwidth
                        && y > yuanxin + btnmheight / 2 - btnlheight / 2) {
                    // 进入推送通知
                    if (rightPressed && isroot) {
                        MobclickAgent.onEvent(con, "11007");
                        Intent intent1 = new Intent(con,
                                Notification_interface.class);
                        act.startActivity(intent1);
                    } else if (rightPressed && !isroot) {
                        root_dialog.show();
                    }
                } else if (x < viewWidth / 2 && x > viewWidth / 2 - btnlwidth
                        && y > yuanxin + btnmheight / 2 - btnlheight / 2) {
                    // 进入应用列表界面
                    if (leftPressed) {
                        MobclickAgent.onEvent(con, "11004");
                        Intent intent2 = new Intent(con,
                                Ap_Apps_Interface.class);
                        act.startActivity(intent2);
                    }
                }

            }
            // Every release clears all pressed flags, even outside any zone, and redraws so the
            // normal images return.
            middlePressed = false;
            upperPressed = false;
            rightPressed = false;
            leftPressed = false;
            this.invalidate();
            ret = super.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves keep the pressed flags, so a finger that leaves the zone and comes back before
            // lifting still triggers the action.
            ret = super.onTouchEvent(event);
        } else {
            // Any other action, such as a cancel, drops all presses without triggering anything.
            middlePressed = false;
            upperPressed = false;
            rightPressed = false;
            leftPressed = false;
            this.invalidate();
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    /**
     * 设置progress
     *
     * @param rr
     */
    public void setR(final float rr) {
        // Treated as a fraction: 0.456 is shown as "45%" after the int cast and drives the arc
        // angles in init.
        this.progress = rr;
        postInvalidate();
    }

    public void invalidateNow() {
        // postInvalidate queues the redraw on the UI thread, so this and setR can be called from a
        // worker thread.
        postInvalidate();
    }

    public void cleanbitmap() {
        // Only asks the runtime for a garbage collection; it releases no bitmap itself.
        System.gc();
    }

}
