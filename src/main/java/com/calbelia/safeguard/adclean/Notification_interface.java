/*
 * Lists the notifications currently posted on the device by running "dumpsys notification" through
 * a root shell, and lets the user cancel them or block the package that posted them. execadbshell
 * parses the dump into maps with the keys pkgname, notifiID, icon and txt. onCreate drops the
 * app's own package and system-looking packages, then hands the list to list_Adpter, which shows
 * each notification as a group with one child row of two buttons. The clean-all button and the
 * child buttons pass the package and a "0x"-prefixed id to
 * MADoFuncAsSettings.interuptNotificationAds and remove the entries from list1, which is also the
 * adapter's mList. List_Flag tracks the single expanded group.
 */
package com.calbelia.safeguard.adclean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.common.DensityHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Notification_interface extends Activity {  
	private Button cleanbtn, childbtn1,childbtn2,dbtn1,dbtn2;
	private ExpandableListView listview;
	/**
	 * execadbshell returns the list held in list, so after onCreate list and list1 refer to the
	 * same object, and that object is also the adapter's mList; removing from list1 changes what
	 * the adapter shows once notifyDataSetChanged runs.
	 */
	private List<Map<String, String>> list,list1;
	private list_Adpter adapter;
	private Map<String, String> map;
	private List<ResolveInfo> list2,list3;
    private TextView list_text1, list_text2,tx;
    private ImageView list_img1, list_img2,imgbtn,img_more;
    private Context con;
    private PackageManager pm;
    private Drawable list_icon;
    /**
     * choosepkg, chooseID and listItem are overwritten each time getChildView binds a row, and the
     * button listeners read them at click time, so they act on the row that was bound last.
     */
    private String pkgname,list_label,txt,pn,pn2,chooseID,choosepkg,s,d,Intercept_record;
    /**
     * List_Flag is the index of the one expanded group, or -1 when every group is collapsed.
     */
    private int listItem,List_Flag,iconValue;
    private Process process;
    private MADoFuncAsSettings ma;
    private String[] sitem;
    private MySharedPerferences mshared;
    private String TAG = "ttt",iconHex;
    private BanPkgBLL bbll;
    private BanPkgPAR bpar;
    private PopupWindow popup;
    private DataOutputStream dataOutputStream;
    private Dialog dialog;
    private View dialogview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_interface);
		con = MASafeGuard.getInstance();
		ma = MADoFuncAsSettings.getInstance(this);
		pm = this.getPackageManager();
		listview = (ExpandableListView) findViewById(
				R.id.notification_listview);
		imgbtn = (ImageView) findViewById(R.id.noti_back);
	    listview.setGroupIndicator(null);
	    tx = (TextView)findViewById(R.id.notification_textview);
	    img_more = (ImageView)findViewById(R.id.noti_more);
		cleanbtn = (Button) findViewById(R.id.notification_cleanbtn);
		 String adrecord = getResources().getString(R.string.ms_ad_block_record);
		 sitem = new String[] {adrecord};
		 
		 // The notifications are read once, when the activity is created; onResume does not reload
		 // them.
		 list1 = execadbshell();
		 // hide system and own notifications
		 for(int i = 0; i < list1.size(); i++)
				{
					pn = list1.get(i).get("pkgname");
					
					// After a removal, i-- makes the loop check the entry that moved into index i.
					// Without it, of two filtered entries at 3 and 4, the one at 4 would shift to
					// 3 and be skipped.
					if (pn.equals(con.getPackageName()) || pn.equals("com.ApIntercept.url")||pn.startsWith("android")|| pn.startsWith("com.android") || pn.endsWith("android.psclient"))
					{
						list1.remove(i);
						i--;
					}
					
				}
		 
		 // The empty-state text stays visible only when nothing is left after filtering.
		 if(list1.size()!= 0){
			 tx.setVisibility(View.GONE);
		 }
		
		adapter = new list_Adpter(list1, this);
		
		listview.setAdapter(adapter);
		bbll = new BanPkgBLL(this);
		bpar = new BanPkgPAR();
		List_Flag = -1;
		mshared = MySharedPerferences.GetInstance();
               
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// keep at most one group expanded
				if(List_Flag == -1) {  
			    listview.expandGroup(groupPosition);  
						List_Flag = groupPosition;  
			    } else  if(List_Flag==groupPosition){  
			        listview.collapseGroup(groupPosition);  
			           List_Flag=-1;  
			    }  else {  
			    	listview.collapseGroup(List_Flag);  
			    	listview.expandGroup(groupPosition);  
			    	List_Flag=groupPosition;  
			    } 
				// Returning true consumes the click, so the list's default toggle does not run on
				// top of the manual expand and collapse above.
				return true;
			}
		});
		cleanbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < list1.size(); i++) {
					String sss = list1.get(i).get("pkgname");
					String ddd = list1.get(i).get("notifiID");
					
					ma.interuptNotificationAds(sss, "0x"+ddd);
					
				}
				// The list is cleared only after the loop, so the indexes stay valid while each
				// entry is cancelled.
				list1.clear();
				adapter.notifyDataSetChanged();
			}
		});    
		img_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// sitem holds a single entry, so getView builds it through its last-item branch as
				// a plain TextView.
				View contentView = getView(sitem);
				contentView.setFocusableInTouchMode(true);
				
				popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				 
				popup.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.popup_window_bg));
				 
				popup.setAnimationStyle(android.R.style.Animation_Translucent);
				
				// The x offset of -68dp, converted to pixels for the screen density, moves the
				// popup to the left of the menu icon.
				popup.showAsDropDown(arg0, DensityHelper.dp2px(con, -68), 0);
								
			}
		});
		
		
		imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				    Notification_interface.this.finish();
				
			}
		});
		
	}

	/**
	 * Builds a vertical menu. Each item except the last is inflated from popup_window_item. The
	 * last item is a centred black TextView with 5dp side padding and 3dp top and bottom padding.
	 * Every item uses notifacationClick, which picks its action from the item's text. An empty
	 * array gives an empty layout. Inside the loop the condition i < size always holds, so the
	 * else branch covers exactly the last item.
	 */
	private View getView(String[] items) {
		LayoutInflater inflate = LayoutInflater.from(this);

		
		LinearLayout layout = new LinearLayout(this);

		layout.setOrientation(LinearLayout.VERTICAL);

		int size = items.length;

		int paddingsize = DensityHelper.dp2px(this, 5);

		 if (size != 0) {

		for (int i = 0; i < size; i++) {
			if (i < size - 1) {
				View view = inflate.inflate(R.layout.popup_window_item,

				null);

				TextView tv = (TextView) view.findViewById(R.id.tv_item);

				tv.setText(items[i]);

				layout.addView(view);

				tv.setOnClickListener(new notifacationClick());
			 }

			else if (i < size) {
				 TextView text = new TextView(this);
				text.setText(items[i]);

				text.setPadding(paddingsize, DensityHelper.dp2px(this, 3),

				paddingsize, DensityHelper.dp2px(this, 3));

				text.setTextColor(Color.BLACK);

				text.setTextSize(20);

				text.setClickable(true);

				text.setGravity(Gravity.CENTER_HORIZONTAL);
				

				layout.addView(text);

				text.setOnClickListener(new notifacationClick());

			}

		}
		  }
		return layout;
	}
	// reads the current notifications from "dumpsys notification" run as root
	public  List<Map<String, String>> execadbshell() {
        String execCmd = "dumpsys notification";
        String[] com = new String[] { execCmd };

        try {

            String line;

            // The command goes to su's standard input. The trailing "exit" makes the root shell
            // end, so the output reaches its end and waitFor() can then return.
            process = Runtime.getRuntime().exec("su");
            dataOutputStream = new DataOutputStream(process.getOutputStream());
            for (String tempCommand : com) {
                dataOutputStream.writeBytes(tempCommand + "\n");
            }
            dataOutputStream.flush();
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            StringBuilder output = new StringBuilder();
            BufferedReader reader  = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String sepeater = System.getProperty("line.separator");
            // Each pattern matches a key and every non-space character after it. substring(4) and
            // substring(3) then remove "pkg=" and "id=", so "pkg=com.example id=12" yields
            // "com.example" and "12".
            Pattern p2 = Pattern.compile("pkg=[^\\s]+");
            Pattern p3 = Pattern.compile("id=[^\\s]+");
            Pattern p4 = Pattern.compile("icon=[^\\s]+");
            String target3 = "";
            
            // A NotificationRecord line starts a new map, and later icon lines fill in that map.
            // The map joins the list only when a tickerText line follows, so records with no
            // tickerText line are not listed.
            list = new ArrayList<Map<String, String>>();
            while ((line = reader.readLine()) != null) 
            {
            	
            	if (line!=null&&line.trim().startsWith("NotificationRecord")) {
            		Matcher m2 = p2.matcher(line);
            		Matcher m3 = p3.matcher(line);
            			map = new HashMap<String, String>();
            			// If a pattern finds nothing, an empty string is stored, so later get
            			// calls on these keys return "" and not null.
            			if (m2.find()) {
            				map.put("pkgname", m2.group().substring(4));
						}else{
							map.put("pkgname", "");
						}
						
						if (m3.find()) {
            				map.put("notifiID", m3.group().substring(3));
						}else{
							map.put("notifiID", "");
						}
				} 
            	else if (line!=null&&line.trim().startsWith("icon")){
                	Matcher m4 = p4.matcher(line);
					if(m4.find())
					{
						target3 = m4.group();
						
						// convert the hex icon resource id (after "icon=0x") to decimal
						iconValue = 0;
						// Skips the 7 characters of "icon=0x" so only the hex digits remain. For
						// example, "icon=0x7f020001" leaves "7f020001", which sums to 2130837505.
						// Only lowercase a-f are mapped; any other character goes through
						// Integer.parseInt as a single hex digit.
						iconHex = target3.substring(7);
						try {
						for (int f = 0; f < iconHex.length(); f++) {
							if (iconHex.charAt(f) == 'a') {
								iconValue += 10*Math.pow(16, iconHex.length()-f-1);
							}else if(iconHex.charAt(f) == 'b'){
								iconValue += 11*Math.pow(16, iconHex.length()-f-1);
							}else if(iconHex.charAt(f) == 'c'){
								iconValue += 12*Math.pow(16, iconHex.length()-f-1);
							}else if(iconHex.charAt(f) == 'd'){
								iconValue += 13*Math.pow(16, iconHex.length()-f-1);
							}else if(iconHex.charAt(f) == 'e'){
								iconValue += 14*Math.pow(16, iconHex.length()-f-1);
							}else if(iconHex.charAt(f) == 'f'){
								iconValue += 15*Math.pow(16, iconHex.length()-f-1);
							}else{
								iconValue += (Integer.parseInt(String.valueOf(iconHex.charAt(f)), 16))*Math.pow(16, iconHex.length()-f-1);
							}
							
						}
						map.put("icon", iconValue+"");
						} catch (NumberFormatException e) {
							// "icon" stays unset, so the row falls back to the app icon.
						}
					}
            	}	
            	else if (line!=null&&line.trim().startsWith("tickerText")){
						// substring(11) removes the 11 characters of "tickerText=". contains
						// compares maps by their contents, so a record whose package, id, icon and
						// text all match an entry already in the list is added only once.
						map.put("txt", line.trim().substring(11));
            		if (!list.contains(map)) {
            			list.add(map);
            		 }
				}
				
                output.append(line);
                output.append(sepeater);
            }
            // waitFor is reached only after readLine returns null, which happens once the shell
            // has run "exit" and closed its output.
            process.waitFor();
            
        } catch (Exception e) {
            e.printStackTrace();
            // When a failure occurs before list is first created, the caller gets an empty list
            // rather than null. Entries parsed before a later failure are still returned.
            if (list == null) {
                list = new ArrayList<Map<String, String>>();
            }
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }

                // The cleanup has its own try, so a failure while closing the stream or destroying
                // the process does not stop the list from being returned.
                process.destroy();
            } catch (Exception e) {
            }
        }
		
		return list;
		
	}
	
	

	/**
	 * Each entry of mList is one group, and every group has exactly one child, the row with the
	 * clear and block buttons. getGroup and getChild return null and every id is 0, so rows are
	 * bound by list position alone.
	 */
	public class list_Adpter extends BaseExpandableListAdapter{
	 
	        private Map<String, String> map;

	        private List<Map<String, String>> mList;  
	        

	        private Context context; 
	        
	          public list_Adpter(List<Map<String, String>> mlist, Context context){  
	                this.mList = mlist;  
	                this.context = context;  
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
	        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,  
	                View convertView, ViewGroup parent) {  
	            if(convertView==null){  
	                LayoutInflater inflater = LayoutInflater.from(context);  
	                convertView = inflater.inflate(R.layout.child_list, null);  
	            }
	            
	            childbtn1 = (Button) convertView.findViewById(R.id.child_list_btn1);
	            childbtn2 = (Button) convertView.findViewById(R.id.child_list_btn2);
	            // The row reads list1 instead of mList; onCreate passes list1 as mList, so both
	            // refer to the same list.
	            choosepkg = list1.get(groupPosition).get("pkgname");
	            chooseID = list1.get(groupPosition).get("notifiID");
	            listItem = groupPosition;
	            childbtn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						if (choosepkg != null&&chooseID !=null) {
							
							ma.interuptNotificationAds(choosepkg, "0x"+chooseID);
							
							// After the removal, the group at the removed position is collapsed,
							// or the new last group when the removed entry was the last. For
							// example, with 3 entries and listItem 2, 2 entries remain and group 1
							// is collapsed. List_Flag is then -1, so the next group click only
							// expands.
							list1.remove(listItem);
							adapter.notifyDataSetChanged();
						if (listItem >= list1.size()) {
							listview.collapseGroup( list1.size()-1); 	
						}else {
							listview.collapseGroup(listItem);
						}
						List_Flag=-1;
						}else {
							Toast.makeText(Notification_interface.this, getResources().getString(R.string.ms_ad_clean_fail), Toast.LENGTH_SHORT).show();
						}
						
					}
				});
	            
	            childbtn2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (choosepkg != null&&chooseID !=null) {
							// Blocking saves the package through BanPkgBLL, then cancels and
							// removes every listed notification from that package, not only the
							// one in this row.
							bpar.setPkgName(choosepkg);
	        				bbll.insertOnePkgName(bpar);
							
							// clear every listed notification of the blocked package
							for (int i = 0; i < list1.size(); i++) {
								
								
								s = list1.get(i).get("pkgname");
								if (s.equals(choosepkg)) {
									
									d = list1.get(i).get("notifiID");
									
	        				ma.interuptNotificationAds(s, "0x"+d);
	        				list1.remove(i);
	        				// As in onCreate, i-- keeps the loop from skipping the entry that
	        				// shifts into index i after a removal.
	        				i--;
		        	        adapter.notifyDataSetChanged();

								}
							}
							if (listItem >= list1.size()) {
								listview.collapseGroup( list1.size()-1); 	
							}else {
								listview.collapseGroup(listItem);
							}
							List_Flag=-1;
						}else {
							Toast.makeText(Notification_interface.this, getResources().getString(R.string.ms_ad_block_fail), Toast.LENGTH_SHORT).show();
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
	        public View getGroupView(int groupPosition, boolean isExpanded,  
	                View convertView, ViewGroup parent) {  
	            if(convertView==null){  
	                LayoutInflater inflater = LayoutInflater.from(context);  
	                convertView = inflater.inflate(R.layout.app_list, null);  
	            }  
	              
	            map = new HashMap<String, String>();  
	            list_img1 = (ImageView)convertView.findViewById(R.id.ap_list_img1);  
	            list_img2 = (ImageView)convertView.findViewById(R.id.ap_list_img2);
	            list_text1 = (TextView) convertView.findViewById(R.id.ap_list_text);  
	            list_text2 = (TextView) convertView.findViewById(R.id.ap_list_text2);  
	             map = mList.get(groupPosition);  
	              
	            // The icon value is a resource id belonging to the posting package, so it is
	            // resolved through a Context created for that package. A stored "0" means the app
	            // icon is used and a note is added to the text. Any failure, including a missing
	            // "icon" key whose get returns null, lands in the catch, which loads the
	            // application icon.
	            pkgname = map.get("pkgname");
	            txt = map.get("txt");
				try
				{
					Context c = createPackageContext(pkgname, 0);
					ApplicationInfo  appinfo = pm.getApplicationInfo(pkgname, 0);
					list_label = appinfo.loadLabel(pm).toString();
				
					
					if (map.get("icon").equals("0")) {
						
						list_icon = pm.getApplicationInfo(pkgname, 0).loadIcon(pm);
						
						txt += getResources().getString(R.string.ms_ad_close_notifycation);
					}else {
						
						list_icon=c.getResources().getDrawable(Integer.parseInt(map.get("icon")));
					}
				}
				catch(Exception e)
				{
					try
					{
						list_icon = pm.getApplicationInfo(pkgname, 0).loadIcon(pm);
					}
					catch (PackageManager.NameNotFoundException e1)
					{
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
	            
	            list_img1.setBackgroundDrawable(list_icon);  
	            list_text1.setText( txt);
	            list_text2.setText(getResources().getString(R.string.ms_ad_from)+ list_label);
	              
	            return convertView;  
	        }  
	  
	        @Override  
	        public boolean hasStableIds() {  
	            return false;  
	        }  
	       
	          
	        @Override  
	        public boolean isChildSelectable(int arg0, int arg1) {  
	            return false;  
	        }  
	          
	    }  
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While a group is expanded, the first back press only collapses it. super is not called
		// for that press, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (List_Flag != -1) {
				listview.collapseGroup(List_Flag);  
				List_Flag = -1;
				return false;
			}
			 
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The tapped item is matched by its text against the block-record string, which opens
	 * Ad_Intercept_Record. Any tap also dismisses the popup opened from the menu icon.
	 */
	public class notifacationClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String ts = ((TextView) v).getText().toString();
			Intent intent2;
			if(ts.equals(getResources().getString(R.string.ms_ad_block_record))){
				
				intent2 = new Intent(Notification_interface.this, Ad_Intercept_Record.class);
				startActivity(intent2);
			}
			
			popup.dismiss();
			
		}
	}
	@Override
	 public void onResume() {
	  super.onResume();
	  MobclickAgent.onResume(this);
	  // The "adnotify" event begins here and ends in onStop, so it times how long the screen stays
	  // visible.
	  MobclickAgent.onEventBegin(this, "adnotify");
	 }
	
	@Override
	protected void onStop(){
		super.onStop();
		 MobclickAgent.onEventEnd(this, "adnotify");
	}
	 
	@Override
	 public void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
     
	 }
}
