/*
 * Shows the ad plugins and suspected behaviours recorded for one package, passed in as the
 * "pkgName" extra, and lets the user uninstall it or, on rooted devices, toggle whether its
 * notifications are blocked. onCreate reads the stored record from ApInterceptBLL, turns its
 * plugin list and permission string into bulleted text, and sets up a two-page ViewPager whose
 * arrow images follow the current page. Blocking adds the package to the BanPkgBLL table and then
 * calls execadbshell, which parses "dumpsys notification" output run through SUDO, so each
 * matching notification can be cancelled through MADoFuncAsSettings.
 */
package calbelia.safeguard.adclean;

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
import com.calbelia.DoWorkAsRoot.SUDO;
import com.calbelia.CalbeLia.R;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calbelia.safeguard.MASafeGuard;

public class Ap_App_Details extends Activity {
	private ImageView imgbtn;
	private ImageView leftimg, rightimg;
	private Button btn1;
	private Button btn2;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private ImageView img1;
	private String pkgName;
	private List<Map<String, String>> list;
	private List<Map<String, String>> list1;
	private DataOutputStream dataOutputStream;
	private Process process;
	private String notifPkg,notifId;
	private String type;
	private int lineStart,lineEnd;
	private Map<String, String> map;
	private String TAG = "ttt";
	/**
	 * Both labels are read once when the class is initialised, so MASafeGuard.getInstance() must
	 * already return a live object by then; the click handler compares the button text against
	 * them, so that text is what records the block state on screen.
	 */
	static final String PINGBI=MASafeGuard.getInstance().getResources().getString(R.string.ms_layout_ad_details_quar_ad);
	static final String QUXIAO=MASafeGuard.getInstance().getResources().getString(R.string.ms_layout_ad_details_quar_cancle);
	private PackageManager pm;
	private String label;
	private Drawable icon;
	private ApInterceptBLL abll;
	private ApInterceptPAR apar;
	private String aps, aps2, behavior, behavior2, clss;
	private List<String> clsslist;
	private BanPkgBLL bbll;
	private BanPkgPAR bpar;
	private List<String> pkglist;
	private List<View> viewList;
	private ViewPager viewpager;
	private MADoFuncAsSettings ma;
	private MySharedPerferences mshared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_app_details);
		mshared=MySharedPerferences.GetInstance();
		ma = MADoFuncAsSettings.getInstance(this);
		pm = this.getPackageManager();
		pkgName = this.getIntent().getStringExtra("pkgName");
		behavior2 = "";
		map = new HashMap<String, String>();
		// If the package is not installed, label and icon stay null and the stored record is still
		// looked up with a null app name.
		try {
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
		// The returned map is read for the "apName", "apclass" and "permissions" keys; apName and
		// permissions are dereferenced below, so they must be present.
		map = abll.queryOneApp(apar);
		aps = map.get("apName");
		clss = map.get("apclass");
		viewList = new ArrayList<View>();
		viewpager = (ViewPager) this.findViewById(R.id.viewpager);

		ImageView im1 = new ImageView(this);
		im1.setBackgroundResource(R.drawable.ad_as);
		ImageView im2 = new ImageView(this);
		im2.setBackgroundResource(R.drawable.ad_bs);
		viewList.add(im1);
		viewList.add(im2);
		leftimg = (ImageView) this.findViewById(R.id.detail_leftimg);
		leftimg.setVisibility(View.GONE);
		rightimg = (ImageView) this.findViewById(R.id.detail_rightimg);
		// The two fixed ImageViews are the pages: instantiateItem adds a page's view to the pager
		// and returns it, destroyItem removes it, and isViewFromObject matches by identity, so the
		// view itself is the page key.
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
				return (view == object);
			}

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
		viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						if (viewList.size() == 2) {
							if (position == 0) {
								leftimg.setVisibility(View.GONE);
								rightimg.setVisibility(View.VISIBLE);
							} else if (position == 1) {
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

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
		lineEnd = 0;
		lineStart = 0;
		clsslist = new ArrayList<String>();
		// Splits clss on spaces: index 0 is skipped and a token is kept only if a space follows
		// it, so " a b " gives [a, b] while " a b" gives only [a]; lineStart and lineEnd are
		// shared with execadbshell, which resets them.
		if (!clss.equals("")) {
			while (lineStart < (lineEnd = clss.indexOf(" ", lineStart + 1))) {
				clsslist.add(clss.substring(lineStart + 1, lineEnd).trim());
				lineStart = lineEnd;
			}
		}
		// Brackets become a comma and a space so commas mark entries: "[a, b]" becomes ",a, b "
		// with two commas, so Count is 2, and after trimming each comma becomes a bulleted line,
		// giving "\n·a\n· b".
		int Count=0;
		aps = aps.replace("[", ",");
		aps = aps.replace("]", " ");
		for (int i = 0; i < aps.length(); i++) {
			if (aps.charAt(i) == ',') {
				Count++;
			}
		}
		aps2 = aps.trim().replace(",", "\n"+"·");
		// Each space in the permissions string starts a new bulleted line; an empty string leaves
		// behavior2 as "", so the label gets nothing appended.
		behavior = map.get("permissions");
		if (!behavior.equals("")) {
			behavior2 = behavior.replace(" ", "\n"+"·");
		}
		img1 = (ImageView) findViewById(R.id.details_img1);
		text1 = (TextView) findViewById(R.id.details_text1);
		text2 = (TextView) findViewById(R.id.details_text2);
		text3 = (TextView) findViewById(R.id.details_scr_text5);
		text4 = (TextView) findViewById(R.id.details_scr_text3);
		btn1 = (Button) findViewById(R.id.details_btn1);
		btn2 = (Button) findViewById(R.id.details_btn2);
		imgbtn = (ImageView) findViewById(R.id.details_back);
		pkglist=bbll.queryAllpkgname();
		// Without root the button gets a no-op listener, is made unclickable and shows a notice,
		// so blocking is only offered when getIsRoot() is true.
		if(mshared.getIsRoot()){
			if (pkglist.contains(pkgName)) {
				btn2.setText(QUXIAO);
			} else {
				btn2.setText(PINGBI);
			}
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Blocking stores the package first, then cancels its currently listed
					// notifications; any exception from the shell parse or the cancel calls is
					// swallowed and the button still switches to QUXIAO.
					if (btn2.getText().toString().equals(PINGBI)) {//屏蔽
						bpar.setPkgName(pkgName);
						bbll.insertOnePkgName(bpar);
						try {
							list1 = execadbshell();
							if (list1.size() != 0) {
								for (int i = 0; i < list1.size(); i++) {
									notifPkg = list1.get(i).get("pkgname");
									// Only notifications posted by this package are cancelled.
									// notifiID holds the id in hex, so "0x" is added in front.
									if (notifPkg.equals(pkgName)) {
										notifId = list1.get(i).get("notifiID");
										ma.interuptNotificationAds(notifPkg, "0x"+notifId);
									}
								}
							}

						} catch (Exception e) {
						}
						btn2.setText(QUXIAO);
					} else if (btn2.getText().toString().equals(QUXIAO)){//取消屏蔽
						bpar.setPkgName(pkgName);
						bbll.deleteOnePkg(bpar);
						btn2.setText(PINGBI);
					}
				}
			});
		}else{
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			btn2.setClickable(false);
			btn2.setText(getResources().getString(R.string.ms_ad_cannot_shield));
		}
		img1.setBackgroundDrawable(icon);
		text1.setText(label);
		text2.setText(getResources().getString(R.string.ms_ad_contains)+Count+getResources().getString(R.string.ms_ad_ge_chajian));
		text3.setText(getResources().getString(R.string.ms_ad_containsad) + aps2);
		text4.setText(getResources().getString(R.string.ms_ad_perhaps_behavier) + behavior2);
		// Hands the package to the system uninstall screen with ACTION_DELETE and a package: URI,
		// then closes this screen whatever the user chooses there.
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri packageURI = Uri.parse("package:" + pkgName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageURI);
				startActivity(uninstallIntent);
				Ap_App_Details.this.finish();
			}
		});
		imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Ap_App_Details.this.finish();
			}
		});

	}

	@SuppressWarnings("rawtypes")
	public List<Map<String, String>> execadbshell() {
		SUDO.getInstance().sudo("dumpsys notification");
		String rets= SUDO.getInstance().getSudoResult();
		list = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		lineEnd = 0;
		lineStart = 0;
		if (!rets.equals("")) {
			// Reads one line per pass; on the first pass lineStart becomes -1 so the first line
			// starts at index 0, and text after the last newline is never read.
			while (lineStart < (lineEnd = rets.indexOf("\n", lineStart + 1))) {
				if(lineStart == 0)
					lineStart = -1;
				String s = rets.substring(lineStart+1 , lineEnd).trim();
				lineStart = lineEnd;
				Pattern p1 = Pattern.compile("pkg=[^\\s]+");
				Pattern p2 = Pattern.compile("id=[^\\s]+");
				Pattern p3 = Pattern.compile("tickerText=[^\\s]+");
				Matcher m1 = p1.matcher(s);
				Matcher m2 = p2.matcher(s);
				Matcher m3 = p3.matcher(s);
				// A NotificationRecord line puts pkg and id into the current map, but the map only
				// reaches the list when a later tickerText line completes it; otherwise the next
				// record's values replace them.
				if (s.startsWith("NotificationRecord")) {
					if (m1.find()) {
						map.put("pkgname", m1.group().substring(4));
					} else
						map.put("pkgname", "");
					// For example "id=42" is stored as "2a"; a non-numeric id makes parseInt throw
					// out of this method, and the block handler swallows it.
					if (m2.find()) {
						// Android 15 prints the id in decimal; it is kept as hex digits, as "0x" + id is read
						map.put("notifiID", Integer.toHexString(Integer.parseInt(m2.group().substring(3))));
					} else
						map.put("notifiID", "");
				} else if (s.startsWith("tickerText")) {
					if (m3.find()) {
						map.put("txt", m3.group().substring(11));
						// A map equal to one already listed, with the same package, id and text,
						// is not added again; either way a fresh map is started for the next
						// record.
						if (!list.contains(map)) {
							list.add(map);
							map = new HashMap<String, String>();
						} else
							map = new HashMap<String, String>();
					} else {
						map.put("txt", "");
						if (!list.contains(map)) {
							list.add(map);
							map = new HashMap<String, String>();
						} else
							map = new HashMap<String, String>();
					}
				}
			}
		}
		return list;
	}

}
