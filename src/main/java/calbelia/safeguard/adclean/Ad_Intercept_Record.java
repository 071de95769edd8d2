/*
 * Shows the notification intercept log kept in the shared preferences as a list of app icons and
 * messages, with a button that clears the log and a back button that closes the screen.
 * SetShowInfo reads the log text, splits it into "#"-terminated entries and installs a fresh
 * adapter over the shared list. The adapter's getView splits each entry at its first colon into a
 * package name, used for the icon, and the text shown.
 */
package calbelia.safeguard.adclean;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.MASafeGuard;

//广告拦截记录页
public class Ad_Intercept_Record extends Activity {
	private Button cleanbtn;
	private ListView listview;
	private ImageView backimv,listimv;
	private MySharedPerferences mshared;
	private String Intercept_record;
	private TextView listtxt,kongtxt;
	private ad_intercept_adpt ad_adpt;
	private Context appContext;
	private PackageManager pm;
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_intercept_record);

		appContext = MASafeGuard.getInstance();

		listview = (ListView) findViewById(R.id.intercept_listview);
		backimv = (ImageView) findViewById(R.id.intercept_back);
		cleanbtn = (Button) findViewById(R.id.intercept_btn);
		
		mshared = MySharedPerferences.GetInstance();
		kongtxt=(TextView) findViewById(R.id.intercept_kongtxt);
		
		list=new ArrayList<String>();
		pm = getPackageManager();

		cleanbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mshared.cleanIntercept_record();				
				SetShowInfo();
			}
		});
		backimv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ad_Intercept_Record.this.finish();
			}
		});
		
		SetShowInfo();
	}

	/**
	 * Called at creation and after clearing; list is emptied first so a refresh never duplicates
	 * entries.
	 */
	public void SetShowInfo(){
		list.clear();
		Intercept_record=mshared.getIntercept_record();
		if(Intercept_record.equals("")){
			kongtxt.setVisibility(TextView.VISIBLE);
			if(ad_adpt!=null){
				ad_adpt.notifyDataSetChanged();
			}
		}else{
			kongtxt.setVisibility(TextView.GONE);
			
			int istart=0,iend;
			// Each entry must end with "#", e.g. "a.b:x#c.d:y#" yields "a.b:x" and "c.d:y".
			while(istart<Intercept_record.length()){
				iend=Intercept_record.indexOf("#", istart);
				list.add(Intercept_record.substring(istart, iend));
				istart=iend+1;
			}
			
			// When the text is empty, the adapter set earlier stays in place and is told that
			// the list is now empty.
			ad_adpt=new ad_intercept_adpt();
			listview.setAdapter(ad_adpt);
		}
	}
	
	public class ad_intercept_adpt extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; getView reads list directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated only when the ListView passes none to reuse; the two child views
			// are looked up again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(appContext).inflate(
						R.layout.ap_intercept_list_item, null);
			}
			
			listimv = (ImageView) convertView.findViewById(R.id.ap_list3_img1);
			listtxt=(TextView) convertView.findViewById(R.id.ap_list3_text);
			
			String ls = list.get(position);
			int n = ls.indexOf(":");
			String pkgname = ls.substring(0, n);
			listtxt.setText(ls.substring(n+1));
			try {
				listimv.setBackgroundDrawable(pm.getApplicationInfo(pkgname, 0)
						.loadIcon(pm));
			} catch (PackageManager.NameNotFoundException e) {
				listimv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_launcher));
				listtxt.setText(list.get(position));
				e.printStackTrace();
			}

			return convertView;
		}
	}
}
