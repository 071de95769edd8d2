/*
 * Shows the ad details for one installed app, whose package name arrives in the "pkgName" intent
 * extra. onCreate reads the app's stored record through ApInterceptBLL and turns its ad names and
 * permissions into bulleted text, with a two-page image pager above. On rooted devices the second
 * button toggles the package in the ban table kept by BanPkgBLL; banning also runs dumpsys
 * notification through su via execadbshell and passes each matching notification id to
 * MADoFuncAsSettings. The first button opens the system uninstall screen.
 */
package com.calbelia.safeguard.adclean;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用详情，viewpager 里展示两张静态的广告说明图
 */
public class Ap_App_Details extends Activity {

	/**
	 * Button captions double as state: the click handler compares the button's current text with
	 * these two strings to decide whether to ban or unban.
	 */
	static final String PINGBI= MASafeGuard.getInstance().getResources().getString(R.string.ms_layout_ad_details_quar_ad);
	static final String QUXIAO =MASafeGuard.getInstance().getResources().getString(R.string.ms_layout_ad_details_quar_cancle);

	private ViewPager viewpager;
	private TextView text1, text2, text3, text4;
	private ImageView img1;
	private Button btn1, btn2;
	private ImageView leftimg, rightimg;
	private ImageView imgbtn;
	private List<View> viewList;
	private String pkgName, label, aps, clss, behavior, aps2, behavior2,type,d,s;
	private Drawable icon;
	private PackageManager pm;
	/**
	 * Cursors for splitting clss into clsslist in onCreate.
	 */
	@SuppressWarnings("unused")
	private int m, n;
	private List<String> clsslist;
	private List<String> pkglist;
	private ApInterceptBLL abll;
	private ApInterceptPAR apar;
	private BanPkgBLL bbll;
	private BanPkgPAR bpar;
	/**
	 * list is filled by execadbshell and list1 holds its result for the ban click.
	 */
	private List<Map<String, String>> list,list1;
	/**
	 * Holds the stored record from queryOneApp until execadbshell reuses the field for each parsed
	 * notification.
	 */
	private Map<String, String> map;
	private DataOutputStream dataOutputStream;
	private Process process;
	private MADoFuncAsSettings ma;
	private MySharedPerferences mshared;
	private String TAG = "ttt";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_app_details);
		mshared = com.calbelia.safeguard.adclean.MySharedPerferences.GetInstance();
		ma = MADoFuncAsSettings.getInstance(this);
		pm = getPackageManager();
		Intent intent = getIntent();
		pkgName = intent.getStringExtra("pkgName");
		behavior2 ="";
		map = new HashMap<String, String>();
		try {
			// If the package is not installed, the exception is only logged, so label and icon
			// stay null and the null label goes into apar.
			label = pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString();
			icon = pm.getApplicationInfo(pkgName, 0).loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		abll = new ApInterceptBLL(this);
		apar = new ApInterceptPAR();
		bbll = new BanPkgBLL(this);
		bpar = new BanPkgPAR();
		apar.setPkgName(pkgName);
		apar.setAppName(label);
		map = abll.queryOneApp(apar);

		aps = map.get("apName");
		clss = map.get("apclass");
		viewList = new ArrayList<View>();
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		ImageView im1 = new ImageView(this);
		im1.setBackgroundResource(R.drawable.ad_as);

		ImageView im2 = new ImageView(this);
		im2.setBackgroundResource(R.drawable.ad_bs);

		viewList.add(im1);
		viewList.add(im2);

		// The pager opens on page 0, so only the right arrow starts visible.
		leftimg = (ImageView) findViewById(R.id.detail_leftimg);
		leftimg.setVisibility(View.GONE);
		rightimg = (ImageView) findViewById(R.id.detail_rightimg);

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public void startUpdate(View container) {
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Each page is a fixed ImageView from viewList, added to the pager on demand and
			// removed in destroyItem.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(viewList.get(position));
				return viewList.get(position);
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void finishUpdate(View container) {
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(viewList.get(position));

			}
		};
		viewpager.setAdapter(pagerAdapter);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// With exactly two pages the arrows point to the page not shown: page 0 shows only the
			// right arrow, page 1 only the left; any other page count hides both.
			public void onPageSelected(int arg0) {
				if (viewList.size() == 2) {
					if (arg0 == 0) {
						leftimg.setVisibility(View.GONE);
						rightimg.setVisibility(View.VISIBLE);
					} else if (arg0 == 1) {
						leftimg.setVisibility(View.VISIBLE);
						rightimg.setVisibility(View.GONE);
					}
				} else {
					leftimg.setVisibility(View.GONE);
					rightimg.setVisibility(View.GONE);
				}
				leftimg.invalidate();
				rightimg.invalidate();
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		m = 0;
		n = 0;
		clsslist = new ArrayList<String>();
		// Splits clss on spaces, never copying the character at index 0; for " a b " it yields "a"
		// then "b", and stops once indexOf returns -1 because n is then no longer below m.
		if (!clss.equals("")) {
			while (n < (m = clss.indexOf(" ", n + 1))) {
				clsslist.add(clss.substring(n + 1, m).trim());
				n = m;
			}
		}

		// Counts ads by commas after turning "[" into a comma: "[a,b]" becomes ",a,b " and gives
		// 2.
		int Count = 0;
		aps = aps.replace("[", ",");
		aps = aps.replace("]", " ");
		for (int i = 0; i < aps.length(); i++) {
			if (aps.charAt(i) == ',') {
				Count++;
			}
		}
		// Each comma becomes a new line with a middle dot, so ",a,b" becomes two bulleted lines.
		aps2 = aps.trim().replace(",", "\n\u00B7");

		behavior = map.get("permissions");
		// Permissions are space-separated, and each space becomes a bulleted line break; an empty
		// value leaves behavior2 as "".
		if (!behavior.equals(""))
			behavior2 = behavior.replace(" ", "\n\u00B7");

		img1 = (ImageView) findViewById(R.id.details_img1);
		text1 = (TextView) findViewById(R.id.details_text1);
		text2 = (TextView) findViewById(R.id.details_text2);
		text3 = (TextView) findViewById(R.id.details_scr_text5);
		text4 = (TextView) findViewById(R.id.details_scr_text3);
		btn1 = (Button) findViewById(R.id.details_btn1);
		btn2 = (Button) findViewById(R.id.details_btn2);
		imgbtn = (ImageView) findViewById(R.id.details_back);

		pkglist = bbll.queryAllpkgname();
		// Only a rooted device gets the working ban toggle; otherwise the button gets a no-op
		// listener, is made unclickable and shows the cannot-shield text.
		if (mshared.getIsRoot() == true) {
			if (pkglist.contains(pkgName))// 封杀
			{
				btn2.setText(QUXIAO);
			} else {
				btn2.setText(PINGBI);
			}
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					if (btn2.getText().toString().equals(PINGBI)) {
						// 把包名插入到封杀表
						bpar.setPkgName(pkgName);
						// The package is stored in the ban table before the notification scan, so
						// it stays banned even if the scan throws.
						bbll.insertOnePkgName(bpar);			
						// 根据包名抓取通知栏ID 用于屏蔽广告
						
						try {
							list1 = execadbshell();
							if (list1.size() != 0) {
								for (int i = 0; i < list1.size(); i++) {

									s = list1.get(i)
									.get("pkgname");// 从通知栏取出的包名

									// Only notification records whose package equals this app are
									// passed on, with the id given a "0x" prefix.
									if (s.equals(pkgName)) {
										d = list1.get(i)
												.get("notifiID");// 从通知栏取出的包名的ID

										ma.interuptNotificationAds(s,
												"0x" + d);

									}

								

								}
							}
						} catch (Exception e) {
							
							
						}
						// Reached after any exception from the scan too, since the catch block
						// does nothing.
						btn2.setText(QUXIAO);
						
					} else if (btn2.getText().toString().equals(QUXIAO))// 取消封杀
					{

						// 从表中删除pkgname
						bpar.setPkgName(pkgName);
						bbll.deleteOnePkg(bpar);
						btn2.setText(PINGBI);
						
					}

				}

			});

		} else {
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}

			});
			btn2.setClickable(false);
			btn2.setText(getResources().getString(R.string.ms_ad_cannot_shield));
		}

		img1.setBackgroundDrawable(icon);
		text1.setText(label);
		text2.setText(getResources().getString(R.string.ms_ad_contains) + Count
				+ getResources().getString(R.string.ms_ad_ge_chajian));
		text3.setText(getResources().getString(R.string.ms_ad_containsad) + aps2);
		text4.setText(getResources().getString(R.string.ms_ad_perhaps_behavier) + behavior2);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri packageURI = Uri.parse("package:" + pkgName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageURI);
				startActivity(uninstallIntent);
				finish();
			}
		});

		imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * Runs dumpsys notification in a su shell and returns one map per notification record, with
	 * keys "pkgname", "notifiID" and "txt".
	 */
	public List<Map<String, String>> execadbshell() {

		// 以 root 执行 dumpsys notification，解析通知栏记录
		String[] commands = new String[] { "dumpsys notification" };
		try {
			process = Runtime.getRuntime().exec("su");

			dataOutputStream = new DataOutputStream(process.getOutputStream());
			for (String tmpCmd : commands) {

				dataOutputStream.writeBytes(tmpCmd + "\n");

			}
			// The trailing exit lets the root shell end after the dump, so the output stream
			// reaches end of file and the read loop finishes.
			dataOutputStream.writeBytes("exit\n");
			dataOutputStream.flush();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			StringBuilder log = new StringBuilder();
			String line;
			String regextitle = "pkg=[^\\s]+";
			String regexticker = "id=[^\\s]+";
			String newline = System.getProperty("line.separator");
			list = new ArrayList<Map<String, String>>();
			Pattern p1 = Pattern.compile(regextitle);
			Pattern p2 = Pattern.compile(regexticker);

			while ((line = reader.readLine()) != null) {

				// 提取包名和id
				if (line != null && line.trim().startsWith("NotificationRecord")) {
					Matcher m1 = p1.matcher(line);
					Matcher m2 = p2.matcher(line);
					map = new HashMap<String, String>();
					if (m1.find()) {
						map.put("pkgname", m1.group().substring(4));

					} else {
						map.put("pkgname", "");

					}
					if (m2.find()) {
						map.put("notifiID", m2.group().substring(3));
					} else {
						map.put("notifiID", "");

					}

				} else if (line != null && line.trim().startsWith("tickerText")) {
					String txt = line.trim().substring(11);

					map.put("txt", txt);
					if (!list.contains(map)) {
						list.add(map);
					}

				}

				log.append(line);
				log.append(newline);

			}
			// The output is read to its end first, so a dump larger than the pipe buffer can't
			// stall the shell.
			process.waitFor();

		} catch (Exception localException) {
		} finally {

			try {
				// Closing the input stream and destroying the process runs on success and failure
				// alike.
				if (dataOutputStream != null) {
					dataOutputStream.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}

		return list;

	}
}
