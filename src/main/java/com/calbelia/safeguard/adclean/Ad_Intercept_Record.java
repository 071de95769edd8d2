/*
 * Shows the block records that APService stores as one string in MySharedPerferences. SetShowInfo
 * splits that string at each '#' into entries of the form "package:text" and hands them to the
 * inner adapter, which shows the installed app's icon and the text. The clear button empties the
 * stored string and calls SetShowInfo again; an empty store shows the placeholder text instead.
 */
package com.calbelia.safeguard.adclean;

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
import com.calbelia.safeguard.MASafeGuard;

import java.util.ArrayList;
import java.util.List;

public class Ad_Intercept_Record extends Activity 
{
	private ListView listview;
	private TextView listtxt;
	private TextView kongtxt;
	private ImageView listimv;
	
	private ImageView backimv;
	private Button cleanbtn;
	private ad_intercept_adpt ad_adpt;
	
	private List<String> list;
	private MySharedPerferences mshared;
	private PackageManager pm;
	private Context con;
	private String Intercept_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ad_intercept_record);
		con = MASafeGuard.getInstance();
		
		listview = (ListView)findViewById(R.id.intercept_listview);
		backimv = (ImageView)findViewById(R.id.intercept_back);
		cleanbtn = (Button)findViewById(R.id.intercept_btn);
		mshared = MySharedPerferences.GetInstance(); 

		kongtxt = (TextView)findViewById(R.id.intercept_kongtxt);
		
		list = new ArrayList<String>();
		pm = Ad_Intercept_Record.this.getPackageManager(); // 获得PackageManager对象
		
		cleanbtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				mshared.cleanIntercept_record();
				SetShowInfo();
			}
		});
		
		backimv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Ad_Intercept_Record.this.finish();
			}
		});
		SetShowInfo();
	}

	public void SetShowInfo() 
	{
		list.clear();
		Intercept_record = mshared.getIntercept_record();
		if(!Intercept_record.equals(""))
		{
			kongtxt.setVisibility(View.GONE);
			// Every entry, including the last, must end with '#'. For "p1:x#p2:y#" the first pass
			// takes 0 to 4, giving "p1:x"; a is set to the '#' and the loop's a++ moves it to 5,
			// giving "p2:y".
			for(int a=0;a<Intercept_record.length();a++)
			{
				int b = Intercept_record.indexOf("#", a);
				list.add(Intercept_record.substring(a,b));
				a=b;
			}
			// A new adapter is attached on each refresh, reading the shared list field.
			ad_adpt = new ad_intercept_adpt();
			listview.setAdapter(ad_adpt);
		}
		else
		{
			kongtxt.setVisibility(View.VISIBLE);
			// After a clear the list was emptied above, so notifying the existing adapter drops
			// its row count to zero.
			if (ad_adpt != null)
			{
				ad_adpt.notifyDataSetChanged();
			}
		}
	}
	
	public class ad_intercept_adpt extends BaseAdapter
	{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				convertView = LayoutInflater.from(con).inflate(R.layout.ap_intercept_list_item, null);
			}
			// These views are activity fields that are overwritten on every getView call.
			listimv = (ImageView)convertView.findViewById(R.id.ap_list3_img1);
			listtxt = (TextView)convertView.findViewById(R.id.ap_list3_text);
			
			String part = (String) list.get(position);
			// The package name is the text before the first ':'; later colons, such as those in
			// the time, stay in the displayed text.
			int n = part.indexOf(":");
			String pkgname = part.substring(0,n);
			listtxt.setText(part.substring(n+1));
			try {
				listimv.setBackgroundDrawable(pm.getApplicationInfo(pkgname, 0).loadIcon(pm));
			} catch (PackageManager.NameNotFoundException e) {
				// When the package is no longer installed, the launcher icon is shown along with
				// the whole entry, package name included.
				listimv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_launcher));
				listtxt.setText(part);
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
