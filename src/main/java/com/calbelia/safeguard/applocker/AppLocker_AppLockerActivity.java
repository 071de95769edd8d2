/*
 * Shows every launcher app on the device except this one in a list, and lets the user lock or
 * unlock each app by tapping it; the lock records go through LockAppBLL. onCreate builds two
 * dialogs (lock type and security questions) and a popup menu, then starts a background thread
 * that queries, sorts and reorders the app list. When the list is ready, that thread posts a
 * message to ApplockerHandler, which binds the list to the ListView on the thread that created the
 * handler. The fields userEntity, lock_type, listall and list are shared between these handlers
 * and the adapter, and each caller overwrites them before use.
 */
package com.calbelia.safeguard.applocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.common.DensityHelper;
import com.calbelia.safeguard.common.MAF_Loanding_Controls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/*
 * 应用加锁Activity
 * 如果是已经被加锁了的应用，显示为加锁图标，点击之后，会给出提示
 * 如果是未加锁的应用，显示为未加锁图标，点击之后，会给出提示
 */
public class AppLocker_AppLockerActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener
{
	private Context con;
	private LockAppBLL lockAppBll;//数据库操作对象
	private ELockApp lockedApp;//应用实体对象
	private UserEN userEntity;//用户实体对象
	private UserBLL ubll;
	/**
	 * list holds the launcher entries shown in the ListView, without this app's own package; the
	 * adapter and onItemClick both index into it by position, so its order must not change after
	 * the adapter is set.
	 */
	private List<ResolveInfo>list,list0;//用来添加查询到的应用
	private ListView listview;//应用列表
	private TextView app_tilte;//应用名称
	private ImageView app_icon,lock_type;//应用图标和应用的加锁状态
	private ResolveInfo res;//adapter的getView方法中使用的操作对象
	private ListItemAdapter adapter;
	private PackageManager packmanager;//应用管理工具类实例
	private Drawable drawable;//加锁状态的图标实例
	private String listpkgname,viewLabl,label;//应用的包名作为用户点击应用加锁的判断,应用的名称
	/**
	 * Each map is one locked app, read by the keys "packagename" and "label"; a row counts as
	 * locked only when both values match.
	 */
	private List<Map<String, String>>listall;//数据库查询到的应用集合
	private ImageView setimgbtn;//弹窗设置
	private PopupWindow popup;//弹出窗口，系统的
	private String lockSettingLabel,questionSettingLabel,lockTypeLabel;//几个字符串
	private TextView lock_app_count;//显示已经加锁应用的提示语
	/**
	 * Starts at the number of locked rows read in onCreate, then goes up or down by one only when
	 * an insert or delete reports success.
	 */
	private int lock_app_num;//存放已经加锁的应用数量
	private boolean lockSucceeded;//加锁或解锁的数据库操作是否成功的标志
	private Dialog dialog,dialog2;//密码锁方式和安全问题的dialog
	private View dialogview,dialogview2,_view;//dialog的view对象
	private Button dialogbtn1,dialogbtn2,dialog2btn;//dialog1里面的两个按钮，dialog2里面的一个按钮
	private TextView dialogtext1,dialogtext2;//dialog的两种lock方式
	private Spinner dialog2spinner1,dialog2spinner2;//dialog2中的两个spinner
	private List<String>slist;//dialog2中的两个spinner绑定的list数据
	private EditText dialog2etxt1,dialog2etxt2;//dialog中的两个问题答案
	private String spinnerstr1,spinnerstr2;//dialog中的两个问题
	private String editstr1,editstr2;//dialog中的两个答案
	private AppLocker_MySharedPerferences mshared;
	private ApplockerHandler apphandler;
	static boolean first = true;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applocker_launcher_interface);
		
		con = AppLocker_AppLockerActivity.this;
		apphandler = new ApplockerHandler();
		lockedApp=new ELockApp();
		lockAppBll=new LockAppBLL(this);
		userEntity = new UserEN();
		ubll = new UserBLL(this);
		packmanager=getPackageManager();
		lockSettingLabel = getResources().getString(R.string.AppLocker_ALA_setting1);
		questionSettingLabel = getResources().getString(R.string.AppLocker_ALA_setting2);
		lockTypeLabel = getResources().getString(R.string.AppLocker_ALA_setting3);
		mshared = new AppLocker_MySharedPerferences(this);
		listview=(ListView)findViewById(R.id.listview);
		list=new ArrayList<ResolveInfo>();
		lock_app_count = (TextView) findViewById(R.id.launcher_interface_text);
		setimgbtn = (ImageView) findViewById(R.id.launcher_imgbtn);
		// The locked-app count is read once here, before the list is built, so the header text is
		// correct even while loading.
		listall = lockAppBll.queryLockedAppAll();
		lock_app_num = listall.size();
		lock_app_count.setText(getResources().getString(R.string.AppLocker_ALA_txt1)+lock_app_num);
		//创建dialog和dialog中的view对象
		dialog = new Dialog(AppLocker_AppLockerActivity.this,R.style.dialog);
		dialogview = LayoutInflater.from(AppLocker_AppLockerActivity.this).inflate(R.layout.applocker_dialog, null);
		dialog.setContentView(dialogview);
		dialog2 = new Dialog(AppLocker_AppLockerActivity.this, R.style.dialog);
		dialogview2 = LayoutInflater.from(AppLocker_AppLockerActivity.this).inflate(R.layout.applocker_dialog2, null);
		dialog2.setContentView(dialogview2);
		dialogbtn1 = (Button) dialogview.findViewById(R.id.dialog_choosebtn1);
		dialogbtn2 = (Button) dialogview.findViewById(R.id.dialog_choosebtn2);
		dialogtext1 = (TextView) dialogview.findViewById(R.id.dialog_choosetext1);
		dialogtext2 = (TextView) dialogview.findViewById(R.id.dialog_choosetext2);
		//根据sharedPreference的值来控制dialog中两种密码锁方式的显示颜色
		if(mshared.getIsPicLock()){
			dialogtext1.setTextColor(getResources().getColor(R.color.applocker_hui2));
			dialogtext2.setTextColor(getResources().getColor(R.color.applocker_lv));
		}else {
			dialogtext1.setTextColor(getResources().getColor(R.color.applocker_lv));
			dialogtext2.setTextColor(getResources().getColor(R.color.applocker_hui2));
		}
		//两个spinner将弹出一个列表，而这个列表需要绑定才能显示
		dialog2spinner1 = (Spinner) dialogview2.findViewById(R.id.dialog2_spinner1);
		dialog2spinner2 = (Spinner) dialogview2.findViewById(R.id.dialog2_spinner2);
		dialog2etxt1 = (EditText) dialogview2.findViewById(R.id.dialog2_etext1);
		dialog2etxt2 = (EditText) dialogview2.findViewById(R.id.dialog2_etext2);
		dialog2btn = (Button) dialogview2.findViewById(R.id.dialog2_btn);
		// Index 0 is the title placeholder; both selected-question strings start at that title, so
		// an untouched spinner fails the check in the finish button.
		slist = new ArrayList<String>();
		slist.add(getResources().getString(R.string.AppLocker_ALA_spinnertitle));
		slist.add(getResources().getString(R.string.AppLocker_ALA_spinner1));
		slist.add(getResources().getString(R.string.AppLocker_ALA_spinner2));
		slist.add(getResources().getString(R.string.AppLocker_ALA_spinner3));
		slist.add(getResources().getString(R.string.AppLocker_ALA_spinner4));
		spinnerstr1 = getResources().getString(R.string.AppLocker_ALA_spinnertitle);
		spinnerstr2 = getResources().getString(R.string.AppLocker_ALA_spinnertitle);
		// One adapter instance backs both spinners; they offer the same questions and each
		// listener keeps its own selection.
		SpinnerAdapter spinneradapter = new SpinnerAdapter(this, slist);
		dialog2spinner1.setAdapter(spinneradapter);//两个spinner绑定绑定相同的资源
		dialog2spinner2.setAdapter(spinneradapter);
		dialog2spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The adapter's getItem returns null, so the selected text is taken from slist by
				// position.
				spinnerstr1 = slist.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	}
		});
		dialog2spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				spinnerstr2 = slist.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//为安全问题dialog为一个完成按钮添加点击事件（Button）
		dialog2btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editstr1 = dialog2etxt1.getText().toString();
				editstr2 = dialog2etxt2.getText().toString();
				// Checks run in this order: both questions chosen, then both answers non-empty,
				// then each answer at most 20 characters; the first failure shows its own toast
				// and nothing is saved.
				if(!spinnerstr1.equals(getResources().getString(R.string.AppLocker_ALA_spinnertitle))&&!spinnerstr2.equals(getResources().getString(R.string.AppLocker_ALA_spinnertitle))){
					if(!editstr1.equals("")&&!editstr2.equals("")){
						if(editstr1.length()<=20&&editstr2.length()<=20){
							// The same userEntity is reused for both rows, so the type and
							// password are set again before each insert; each row stores question
							// and answer joined by '#', e.g. question Q and answer abc give
							// "Q#abc".
							userEntity.settype("ask1");
							userEntity.setpassword(spinnerstr1+"#"+editstr1);
							ubll.insertUser(userEntity);
							userEntity.settype("ask2");
							userEntity.setpassword(spinnerstr2+"#"+editstr2);
							ubll.insertUser(userEntity);
							dialog2etxt1.setText("");//保存之后重置这两个EditText
							dialog2etxt2.setText("");
							dialog2.dismiss();//在完成安全问题的设置后，dialog自动消失
							Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast2), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast1), Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast3), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast4), Toast.LENGTH_SHORT).show();
				}
			}
		});
		//为弹出窗口的显示添加点击事件（ImageView）
		setimgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three labels become the popup's rows, and onClick later matches a tapped row
				// by comparing its text with these same label strings.
				View contentView = getView(new String[]{lockSettingLabel,questionSettingLabel,lockTypeLabel});
				contentView.setFocusableInTouchMode(true);
				popup = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.applocker_popup_window_bg));//显示框背景图
				popup.setAnimationStyle(android.R.style.Animation_Translucent);//显示框弹出或者消失的动画
				// The popup opens under the settings icon, shifted 68 dp to the left and converted
				// to pixels for the screen density.
				popup.showAsDropDown(v,DensityHelper.dp2px(AppLocker_AppLockerActivity.this, -68), 0);
			}
		});
		//为显示锁方式的dialog中的两个textview添加点击事件（Button）
		dialogbtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number-lock button acts only when picture lock is active. If no "num"
				// password exists yet, it opens the number setup screen and leaves the preference
				// unchanged; otherwise it switches the preference to number lock.
				if(mshared.getIsPicLock()){
					dialogtext1.setTextColor(getResources().getColor(R.color.applocker_lv));
					dialogtext2.setTextColor(getResources().getColor(R.color.applocker_hui2));
					userEntity.settype("num");
					if(ubll.queryByType(userEntity).size()==0){
						Intent intent4 = new Intent(AppLocker_AppLockerActivity.this,AppLocker_NumChoose.class);
						startActivity(intent4);
						Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast5), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast6), Toast.LENGTH_SHORT).show();
						mshared.setIsPicLock(false);
					}
				}
				dialog.dismiss();//不管点击的是哪一个按钮，dialog都会消失
			}
		});
		dialogbtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors dialogbtn1 for picture lock: it acts only when number lock is active and
				// needs an existing "pic" record before it flips the preference.
				if(!mshared.getIsPicLock()){
					dialogtext1.setTextColor(getResources().getColor(R.color.applocker_hui2));
					dialogtext2.setTextColor(getResources().getColor(R.color.applocker_lv));
					userEntity.settype("pic");
					if(ubll.queryByType(userEntity).size()==0){
						Intent intent5 = new Intent(AppLocker_AppLockerActivity.this,AppLocker_PicChoose.class);
						startActivity(intent5);
						Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast7), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast8), Toast.LENGTH_SHORT).show();
						mshared.setIsPicLock(true);
					}
				}
				dialog.dismiss();
			}
		});
		//为应用列表添加列表项点击的事件
		listview.setOnItemClickListener(this);
		//加载页面
		MAF_Loanding_Controls.StartLoanding(con);
		// Querying and sorting packages runs off the UI thread; the ListView is touched only
		// through the handler message sent at the end.
		new Thread(new Runnable() {			
			@Override
			public void run() 
			{
				Intent intent=new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				list0=packmanager.queryIntentActivities(intent, 0);
				for (ResolveInfo infor : list0) 
				{
					// Skips every launcher entry from this app's own package, so the locker cannot
					// lock itself.
					if(!infor.activityInfo.packageName.equals(getPackageName()))//不添加加密锁应用
					list.add(infor);
				}//排序
				// Sorts by the label PackageManager resolves for each entry, before locked apps
				// are moved to the front.
				Collections.sort(list, new ResolveInfo.DisplayNameComparator(packmanager));
				//已加锁的应用移到列表前面
				if(listall.size()>0){
					for (int i = 0; i < listall.size(); i++) {
						for (int j = 0; j < list.size(); j++) {
							if(listall.get(i).get("packagename").equals(list.get(j).activityInfo.packageName)&&listall.get(i).get("label").equals(list.get(j).loadLabel(packmanager).toString())){
								list.add(0,list.get(j));
								list.remove(j+1);
							}
						}
					}
				}
				try {
					// Keeps the loading indicator up for at least one second before the list is
					// shown.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				apphandler.sendEmptyMessage(100862);//通知Handler显示应用列表
				MAF_Loanding_Controls.StopLoanding();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2,long arg3) 
	{
		// The tapped row view is kept so its lock icon can be changed in place, without redrawing
		// the whole list.
		_view = view;//将需要更换图标的view实例化，不需要逐个去判断，点击哪一个，更换哪一个的图标
		ResolveInfo res = list.get(arg2);
		String packagename = res.activityInfo.packageName;
		String classname = res.activityInfo.name;
		label = res.loadLabel(packmanager).toString();
		Drawable icon = res.loadIcon(packmanager);
		lockedApp.setPackageName(packagename);
		lockedApp.setClassName(classname);
		lockedApp.setLabel(label);
		// lock_type is read again from the tapped row because the adapter also writes this field
		// for each row it draws.
		lock_type = (ImageView) _view.findViewById(R.id.lock_image);
		// A null result means the app has no lock record, so a tap locks it at once; otherwise a
		// confirmation dialog is needed before it is unlocked.
		Map<String, String> map1 = lockAppBll.queryLockedApp(lockedApp);
		lockSucceeded = false;
		if (map1 == null) {
			lockSucceeded = lockAppBll.insertLockedApp(lockedApp);
			if (lockSucceeded) {
				lock_type.setImageDrawable(getResources().getDrawable(R.drawable.applocker_locked));// 为被点击的view显示加锁图标
				lock_app_num++;
				lock_app_count.setText(getResources().getString(R.string.AppLocker_ALA_txt1) + lock_app_num);
				Toast.makeText(AppLocker_AppLockerActivity.this,label+getResources().getString(R.string.AppLocker_ALA_toast9),Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AppLocker_AppLockerActivity.this,label+getResources().getString(R.string.AppLocker_ALA_toast10),Toast.LENGTH_SHORT).show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(AppLocker_AppLockerActivity.this);
			builder.setIcon(icon);
			builder.setTitle(label);
			builder.setMessage(getResources().getString(R.string.AppLocker_ALA_toast11));
			builder.setPositiveButton(getResources().getString(R.string.AppLocker_NCorPC_numbtn),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					// The delete uses the lockedApp fields set by this tap; the icon, counter and
					// header change only when the delete reports success.
					lockSucceeded = lockAppBll.deleteLockedApp(lockedApp);
					if (lockSucceeded) {
						Drawable drawable = getResources().getDrawable(R.drawable.applocker_unlock);
						lock_type.setImageDrawable(drawable);
						lock_app_num--;
						lock_app_count.setText(getResources().getString(R.string.AppLocker_ALA_txt1)+lock_app_num);
						Toast.makeText(AppLocker_AppLockerActivity.this,label+ getResources().getString(R.string.AppLocker_ALA_toast12), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AppLocker_AppLockerActivity.this,label + getResources().getString(R.string.AppLocker_ALA_toast13), Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.AppLocker_TPLAxml_btn2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}
			});
			builder.create().show();
		}
	}
	
	/**
	 * 弹出窗口中各TextView的点击事件，根据TextView的文字决定执行的操作
	 */
	public void onClick(View v) {
		// The tapped popup row is found by its text, so each label string must stay distinct from
		// the other two.
		String ts = ((TextView)v).getText().toString();
		Intent intent2,intent3;
		if(ts.equals(lockSettingLabel)){
			// The lock-setting entry opens whichever setup screen matches the current lock type.
			if(mshared.getIsPicLock()){
				intent2 = new Intent(AppLocker_AppLockerActivity.this,AppLocker_PicChoose.class);
				startActivity(intent2);
			}else {
				intent3 = new Intent(AppLocker_AppLockerActivity.this,AppLocker_NumChoose.class);
				startActivity(intent3);
			}
		}else if(ts.equals(questionSettingLabel)){
			dialog2.show();
		}else if(ts.equals(lockTypeLabel)){
			dialog.show();
		}
		// The popup is closed after every tap, including a tap whose text matches no label.
		popup.dismiss();
	}
	
	//生成弹出窗口的内容布局，最后一项使用单独的TextView
	private View getView(String [] items){
		LayoutInflater inflate = LayoutInflater.from(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int size = items.length;
		int textPadding = DensityHelper.dp2px(AppLocker_AppLockerActivity.this, 5);
		if(size == 0){//容错处理
		}else{
			for(int i=0;i<size;i++){
				if(i<size-1){
					View item = inflate.inflate(R.layout.applocker_popup_window_item, null);
					TextView textView = (TextView) item.findViewById(R.id.tv_item);
					textView.setText(items[i]);
					layout.addView(item);
					textView.setOnClickListener(this);
				}else if(i<size){
					TextView textView = new TextView(this);
					textView.setText(items[i]);
					textView.setPadding(textPadding, DensityHelper.dp2px(AppLocker_AppLockerActivity.this, 3), textPadding, DensityHelper.dp2px(AppLocker_AppLockerActivity.this, 3));
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(20);
					textView.setClickable(true);
					textView.setGravity(1);
					layout.addView(textView);
					textView.setOnClickListener(this);
				}
			}
		}
		return layout;
	}
	
	/**
	 * spinner的自定义适配器，将一个字符串的集合按照格式显示在spinner中
	 */
	private class SpinnerAdapter extends BaseAdapter{
		private Context con;
		private List<String>list;
		public SpinnerAdapter(Context c,List<String>l){
			con = c;list = l;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built for each call and convertView is ignored, so every row gets
			// fresh text, size and padding.
			TextView tv = new TextView(con);
			tv.setText(list.get(position));
			tv.setTextSize(20);
			// The padding is 5 dp, converted to pixels for the screen density and used on all four
			// sides.
			int tp = DensityHelper.dp2px(AppLocker_AppLockerActivity.this, 5);
			tv.setPadding(tp, tp, tp, tp);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}
	}
	
	/**
	 * listview的自定义适配器，用来显示应用
	 */
	private class ListItemAdapter extends BaseAdapter
    {
		private Context context;
        private List<ResolveInfo> resInfo;
        public ListItemAdapter(Context c, List<ResolveInfo> res)
        {
            context = c; resInfo = res;
        }
       
        public int getCount() { return resInfo.size(); }        
        public Object getItem(int position) { return null; }
        public long getItemId(int position) { return 0; }   
       
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	
            LayoutInflater flater = LayoutInflater.from(context);
            // Each call inflates a new row and ignores convertView. The row's icon, label and lock
            // state are then read again for that position.
            View view = flater.inflate(R.layout.applocker_application_layout, null);
            app_icon=(ImageView)view.findViewById(R.id.iconimage);
            app_tilte=(TextView)view.findViewById(R.id.labtext);
            lock_type = (ImageView)view.findViewById(R.id.lock_image);
            res = resInfo.get(position);
            viewLabl = res.loadLabel(packmanager).toString();
            listpkgname = res.activityInfo.packageName;
            // Every row starts with the unlocked icon and switches to the locked icon only when a
            // locked record matches it.
            drawable = getResources().getDrawable(R.drawable.applocker_unlock);
            //先显示未加锁图标，如果该应用在已加锁的集合中，则换成加锁图标
            lock_type.setImageDrawable(drawable);
            // The locked records are queried again for every row drawn, so locks added or removed
            // by taps show when rows are redrawn; this also replaces the listall field.
            listall = lockAppBll.queryLockedAppAll();
            if(listall.size()>0){
            	for (int i = 0; i < listall.size(); i++) {
					// A row counts as locked only when both its label and its package name equal a
					// stored record.
					if(viewLabl.equals(listall.get(i).get("label"))&&listpkgname.equals(listall.get(i).get("packagename"))){
						lock_type.setImageDrawable(getResources().getDrawable(R.drawable.applocker_locked));
					}
				}
            }
            // The icon and label are loaded from PackageManager each time the row is drawn.
            app_icon.setImageDrawable(res.loadIcon(packmanager));
            app_tilte.setText(viewLabl);
            return view;
        }
    }
	
	/*
	 * 本地用于消息传递的Handler
	 */
	public class ApplockerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes select the action: one starts the loading indicator, one binds the app
			// list, one stops loading, and any other code is ignored.
			switch (msg.what) {
			case 100109://开始加载
				MAF_Loanding_Controls.StartLoanding(con);
				break;
			case 100862://显示应用列表
				// The adapter wraps the list field itself, so any later change to that list shows
				// up in the rows it draws.
				adapter = new ListItemAdapter(AppLocker_AppLockerActivity.this, list);
				listview.setAdapter(adapter);
				break;
			case 100861://结束加载
				MAF_Loanding_Controls.StopLoanding();
				break;
			default:
				break;
			}
		}
	}
}
