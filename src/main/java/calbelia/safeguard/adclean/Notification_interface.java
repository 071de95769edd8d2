/*
 * Lists the notifications currently posted on the device and lets the user cancel them or block
 * their apps. It reads them by running "dumpsys notification" through the root helper SUDO, and
 * execadbshell turns that text into maps with the keys pkgname, notifiID (hex digits), icon (a
 * decimal resource id) and txt. onCreate drops this app's own and system packages, then shows each
 * remaining entry as a group in an ExpandableListView. Each group has one child row with two
 * buttons that call adSettings.interuptNotificationAds with the package and "0x" plus the id.
 * List_Flag holds the one expanded group position, or -1, and the group click handler and the back
 * key both use it.
 */
package calbelia.safeguard.adclean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.DoWorkAsRoot.SUDO;
import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.DensityHelper;

public class Notification_interface extends Activity{

	private ImageView imgbtn, img_more;
	private ExpandableListView listview;
	private list_Adpter adapter;
	private List<Map<String, String>> list, list1;
	private List<ResolveInfo> list2, list3;
	private Map<String, String> map;
	private int List_Flag = -1;
	private String icon16, selectedNotifId;
	private int icon10;
	private TextView list_text1, list_text2, notificationText;
	private PackageManager pm;
	private ImageView list_img1, list_img2;
	private String pkgname, Intercept_record, selectedPkg,
			txt, currentPkg;
	private String[] sitem;
	private Drawable list_icon;
	private String list_label;
	private Process process;
	private DataOutputStream dataOutputStream;
	private Button childbtn1, childbtn2, dbtn1, dbtn2, cleanbtn;
	private String choosepkg, chooseID;
	private MADoFuncAsSettings adSettings;
	private int listItem;
	private BanPkgBLL banPkgBll;
	private BanPkgPAR bpar;
	private String TAG = "ttt";
	private Context appContext;
	private MySharedPerferences mshared;
	private PopupWindow popup;
	private Dialog dialog;
	private View dialogview;
	private String pendingPkg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_interface);
		appContext = MASafeGuard.getInstance();

		adSettings = MADoFuncAsSettings.getInstance(this);
		pm = getPackageManager();
			
		listview = (ExpandableListView) findViewById(R.id.notification_listview);
		imgbtn = (ImageView) findViewById(R.id.noti_back);
		listview.setGroupIndicator(null);
		notificationText = (TextView) findViewById(R.id.notification_textview);
		img_more = (ImageView) findViewById(R.id.noti_more);
		cleanbtn = (Button) findViewById(R.id.notification_cleanbtn);
		String adrecord = getResources().getString(R.string.ms_ad_block_record);
		sitem = new String[]{adrecord};
		list1 = execadbshell();
		// On models whose name starts with "MI 2", the dump is still parsed, but none of the code
		// below runs. No adapter, no listeners and no ban helpers are set up, and List_Flag stays
		// -1.
		if(!Build.MODEL.startsWith("MI 2"))
		{
			// hide system and own notifications from the list
			for(int i=0;i<list1.size();i++)
			{
				currentPkg = list1.get(i).get("pkgname");
				// A match is removed in place and i is stepped back, so the element that slides
				// into index i is checked too. For example, if entries 2 and 3 both match,
				// removing 2 moves the old 3 into slot 2, and i-- makes the loop test slot 2
				// again.
				if(currentPkg.equals(appContext.getPackageName())
						||currentPkg.equals("com.ApIntercept.url")
						||currentPkg.startsWith("android")
						||(currentPkg.startsWith("com.android"))
						||(currentPkg.endsWith("android.psclient")))
				{
					list1.remove(i);
					i--;
				}
			}

			// The empty-state text is hidden only when something is left. Nothing here shows it
			// again after later removals.
			if (list1.size() != 0) {
				notificationText.setVisibility(View.GONE);
			}
			adapter = new list_Adpter(list1, this);
			listview.setAdapter(adapter);
			banPkgBll = new BanPkgBLL(this);
			bpar = new BanPkgPAR();
			List_Flag = -1;
			mshared = MySharedPerferences.GetInstance();

			listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent,
						View v, int groupPosition, long id) {

					// This keeps at most one group open. -1 means none is open; clicking the open
					// group closes it, and clicking another closes the old one first. Returning
					// true consumes the click, so the view's default toggle does not also run.
					if (List_Flag == -1) {
						// 展开被选的group
						listview.expandGroup(groupPosition);
						List_Flag = groupPosition;
					} else if (List_Flag == groupPosition) {
						listview.collapseGroup(groupPosition);
						List_Flag = -1;
					} else {
						listview.collapseGroup(List_Flag);
						listview.expandGroup(groupPosition);
						List_Flag = groupPosition;
					}

					return true;
				}
			});
			
			cleanbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter was built with this same list1 object, so clearing it and
					// notifying empties the displayed list. Nothing here resets List_Flag.
					for (int i = 0; i < list1.size(); i++) {
						String sss = list1.get(i).get("pkgname");
						String ddd = list1.get(i).get("notifiID");
						adSettings.interuptNotificationAds(sss, "0x"+ddd);
					}
					
					list1.clear();
					adapter.notifyDataSetChanged();
				}
			});
			
			img_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// sitem holds a single entry, so getView takes its second branch and builds a
					// plain TextView.
					View contentView = getView(sitem);
					contentView.setFocusableInTouchMode(true);
					
					popup = new PopupWindow(contentView,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popup.setBackgroundDrawable(appContext.getResources()
							.getDrawable(R.drawable.popup_window_bg));
					popup.setAnimationStyle(android.R.style.Animation_Translucent);
					 // The -68 dp horizontal offset shifts the popup left of the anchor icon.
					 popup.showAsDropDown(v,
							 DensityHelper.dp2px(appContext, -68), 0);

				}
			});
			
			imgbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					
				}
				
			});
		}

	}

	public void onBtnBack(View v){
		finish();
	}
	/**
	 * Builds the popup menu. Every item but the last is inflated from popup_window_item, and the
	 * last is a styled TextView. Each item gets a notifacationClick listener. With one item (size
	 * 1, i 0), i < size - 1 is 0 < 0, which is false, so only the TextView branch runs.
	 */
	private View getView(String[] items)
	{
		LayoutInflater inflate = LayoutInflater.from(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		int d = DensityHelper.dp2px(this, 5);

		int size = items.length;// 源数据集合的大小
		View view = null;
		if (size != 0)
			for (int i = 0; i < size; ++i) {
				if (i < size - 1) {
					view = inflate.inflate(R.layout.popup_window_item, null);
					TextView textView = (TextView) view
							.findViewById(R.id.tv_item);
					textView.setText(items[i]);
					layout.addView(view);
					textView.setOnClickListener(new notifacationClick());
				} else if (i < size) {
					TextView textView = new TextView(this);

					textView.setText(items[i]);
					textView.setPadding(d, DensityHelper.dp2px(this, 3), d,
							DensityHelper.dp2px(this, 3));
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(20);
					textView.setClickable(true);
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.addView(textView);
					textView.setOnClickListener(new notifacationClick());
				}

			}
		return layout;
	}
	

	public List<Map<String, String>> execadbshell() {
	
		SUDO sudo = SUDO.getInstance();
		// The full dumpsys output arrives as one string from getSudoResult. An empty result yields
		// an empty list.
		sudo.sudo("dumpsys notification");
		String result_value = sudo.getSudoResult();
		list = new ArrayList<Map<String, String>>();// 保存List值
		map = new HashMap<String, String>();

		int start = 0, end = 0;
		if (!result_value.equals("")) {
			while (true) {
				end = result_value.indexOf("\n", start + 1);// 除去第一个空行
				// indexOf always searches from start+1, so end is only below start when it returns
				// -1. The loop therefore stops at the last newline, and any text after it is never
				// parsed. Setting start to -1 on the first pass makes the first substring begin at
				// index 0.
				if (start >= end) {
					break;
				}
				if (start == 0) {
					start = -1;
				}

				String result = result_value.substring(start + 1, end).trim();
				start = end;
				Pattern p1 = Pattern.compile("pkg=[^\\s]+");
				Pattern p2 = Pattern.compile("id=[^\\s]+");
				// the hex resource id: "icon=0x7f020000" (older systems) or
				// "icon=Icon(typ=RESOURCE pkg=... id=0x7f020000)" (Android 15)
				Pattern p3 = Pattern.compile("\\b0x[0-9a-f]+");
				Pattern p4 = Pattern.compile("tickerText=[^\\s]+");
				Matcher m1 = p1.matcher(result);
				Matcher m2 = p2.matcher(result);
				Matcher m3 = p3.matcher(result);
				Matcher m4 = p4.matcher(result);
				// One record's fields come from several lines and collect in the shared map. The
				// map is stored only when a tickerText line arrives, and then a fresh one starts.
				// A map may lack "icon" when no hex value was found on its icon line.
				if (result.startsWith("NotificationRecord")) {
					if (m1.find() == true) {
						// substring(4) drops "pkg=" and substring(3) drops "id=". Android 15 prints
						// the id in decimal; it is kept as hex digits without a prefix, and callers
						// prepend "0x" to it.
						map.put("pkgname", m1.group().substring(4));
					} else {
						map.put("pkgname", "");
					}
					if (m2.find() == true) {
						// The decimal id is re-encoded as hex digits, for example "id=1001"
						// becomes "3e9". A negative id becomes its two's-complement form, so -1
						// gives "ffffffff". A non-decimal id makes parseInt throw, and nothing
						// here catches that.
						map.put("notifiID", Integer.toHexString(Integer.parseInt(m2.group().substring(3))));
					} else {
						map.put("notifiID", "");
					}
				} else if (result.startsWith("icon")) {
					if (m3.find() == true) 
					{
						// convert the hexadecimal resource id to decimal
						icon10 = 0;
						// substring(2) drops the leading "0x". Only lowercase a to f are
						// handled. Any other non-digit makes Integer.parseInt throw and ends the
						// parse. Example: "7f020001" gives 7*16^7 + 15*16^6 + 2*16^4 + 1 =
						// 2130837505. With 8 digits the double sum is narrowed back to int by +=.
						icon16 = m3.group().substring(2);
						for (int i = 0; i < icon16.length(); i++) {
							if (icon16.charAt(i) == 'a') {
								icon10 += 10 * Math.pow(16,
										(icon16.length() - i - 1));
							} else if (icon16.charAt(i) == 'b') {
								icon10 += 11 * Math.pow(16,
										(icon16.length() - i - 1));
							} else if (icon16.charAt(i) == 'c') {
								icon10 += 12 * Math.pow(16,
										(icon16.length() - i - 1));
							} else if (icon16.charAt(i) == 'd') {
								icon10 += 13 * Math.pow(16,
										(icon16.length() - i - 1));
							} else if (icon16.charAt(i) == 'e') {
								icon10 += 14 * Math.pow(16,
										(icon16.length() - i - 1));
							} else if (icon16.charAt(i) == 'f') {
								icon10 += 15 * Math.pow(16,
										(icon16.length() - i - 1));
							} else {
								icon10 += Integer.parseInt(String
										.valueOf(icon16.charAt(i)))
										* Math.pow(16, (icon16.length() - i - 1));
							}
						}
						// An icon of "0x0" is stored as "0", which getGroupView treats as meaning
						// the notification has no icon of its own.
						map.put("icon", icon10 + "");
					} 
				} else if (result.startsWith("tickerText")) {
					if (m4.find() == true) {
						// substring(11) drops "tickerText=". Because the pattern stops at
						// whitespace, only the first word of the ticker text is kept.
						map.put("txt", m4.group().substring(11));
						// contains compares maps by content, so a record identical to one already
						// listed is dropped. Either way, a new map is started for the next record.
						if (!list.contains(map)) {
							list.add(map);
							map = new HashMap<String, String>();
						} else {
							map = new HashMap<String, String>();
						}
					} else {
						map.put("txt", "");
						if (!list.contains(map)) {
							list.add(map);
							map = new HashMap<String, String>();
						} else {
							map = new HashMap<String, String>();
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Each group is one notification entry, and each group has exactly one child, the row of
	 * action buttons. getChild and getGroup return null, and the ids are all 0, because the views
	 * read their data straight from the lists.
	 */
	public class list_Adpter extends BaseExpandableListAdapter {

		private List<Map<String, String>> mList;
		private Context context;
		private Map<String, String> map;

		public list_Adpter(List<Map<String, String>> mlist, Context c) {
			mList = mlist;
			context = c;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.child_list, null);
			}
			
			childbtn1 = (Button) convertView.findViewById(R.id.child_list_btn1);
			childbtn2 = (Button) convertView.findViewById(R.id.child_list_btn2);

			
			// These are activity fields, overwritten on every bind. The button listeners read them
			// at click time, so they act on whichever group getChildView bound last.
			choosepkg = list1.get(groupPosition).get("pkgname");
			chooseID = list1.get(groupPosition).get("notifiID");
			listItem = groupPosition;
			
			childbtn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(choosepkg!=null&&chooseID!=null)
					{
						adSettings.interuptNotificationAds(choosepkg, "0x"+chooseID);
						
						// The list is the same object the adapter holds, so removing and notifying
						// updates the view. The group now at that position is then collapsed. For
						// example, with 3 entries, removing index 2 leaves 2 entries; 2 >= 2, so
						// group 1 is collapsed.
						list1.remove(listItem);
						adapter.notifyDataSetChanged();
						
						if(listItem>=list1.size())
						{
							listview.collapseGroup(list1.size()-1);
						}
						else
						{
							listview.collapseGroup(listItem);
						}
						
						List_Flag=-1;
					}
					else
					{
						Toast.makeText(Notification_interface.this,getResources().getString(R.string.ms_ad_clean_fail),
								Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			
			childbtn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(choosepkg!=null&&chooseID!=null)
					{
						// The package is first recorded through banPkgBll. Then every entry from
						// that package is cancelled and removed, and i is stepped back after each
						// removal so the shifted entry is not skipped.
						bpar.setPkgName(choosepkg);
						banPkgBll.insertOnePkgName(bpar);
						
						for (int i = 0; i < list1.size(); i++) {
							
							selectedPkg=list1.get(i).get("pkgname");
							if(selectedPkg.equals(choosepkg)){
								
								selectedNotifId=list1.get(i).get("notifiID");
								adSettings.interuptNotificationAds(selectedPkg, "0x"+selectedNotifId);
								
								list1.remove(i);
								
								i--;
								adapter.notifyDataSetChanged();
							}
						}

						
						if(listItem>=list1.size())
						{
							listview.collapseGroup(list1.size()-1);
						}
						else
						{
							listview.collapseGroup(listItem);
						}
						
						
						List_Flag=-1;
					}
					else
					{
						Toast.makeText(Notification_interface.this,getResources().getString(R.string.ms_ad_block_fail), 
								Toast.LENGTH_SHORT).show();
					}
					
					
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int position, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.app_list, null);
			}

			map = new HashMap<String, String>();
			list_img1 = (ImageView) convertView.findViewById(R.id.ap_list_img1);
			list_img2 = (ImageView) convertView.findViewById(R.id.ap_list_img2);
			list_text1 = (TextView) convertView.findViewById(R.id.ap_list_text);
			list_text2 = (TextView) convertView.findViewById(R.id.ap_list_text2);

			map = mList.get(position);
			pkgname = map.get("pkgname");
			txt = map.get("txt");
			Context c = null;
			

			try {
				// The package context loads the other app's resources, so the stored decimal icon
				// id resolves to that app's drawable. Any failure here, such as an unknown
				// package, a missing resource or a missing "icon" key, falls through to the app's
				// launcher icon in the catch block.
				c = createPackageContext(pkgname, 0);
				list_label = pm.getApplicationInfo(pkgname, 0).loadLabel(pm).toString();
				if(map.get("icon").equals("0"))
				{
					list_icon = pm.getApplicationInfo(pkgname, 0).loadIcon(pm);
					txt = txt+getResources().getString(R.string.ms_ad_close_notifycation);
				}
				else
				{
					list_icon = c.getResources().getDrawable(
							Integer.parseInt(map.get("icon")));
				}
			} catch (Exception e) {
				try {
					// If this lookup also fails, list_icon and list_label keep the values from the
					// previous row.
					list_icon = pm.getApplicationInfo(pkgname, 0).loadIcon(pm);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}

			list_img1.setBackgroundDrawable(list_icon);
			list_text1.setText(txt);
			list_text2.setText(getResources().getString(R.string.ms_ad_from)+list_label);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition,
				int childPosition) {
			return false;
		}

	}

	public class notifacationClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Only the block-record item opens Ad_Intercept_Record, and the match is by its
			// displayed text. The popup is dismissed for any item.
			String ts = (String) ((TextView) v).getText().toString();
			if (ts.equals(getResources()
					.getString(R.string.ms_ad_block_record)))
			{
				Intent intent2 = new Intent(Notification_interface.this,
						Ad_Intercept_Record.class);
				startActivity(intent2);
			}
			popup.dismiss();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back first closes an open group and returns without calling super. It finishes the
			// activity only when no group is open. Key repeats skip this block.
			if (List_Flag != -1) {
					listview.collapseGroup(List_Flag);
					List_Flag = -1;
					return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The Umeng "adnotify" event begins on resume and ends in onStop, while the session calls
		// pair onResume with onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(Notification_interface.this, "adnotify");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(Notification_interface.this, "adnotify");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
