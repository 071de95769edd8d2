/*
 * Shows per-app mobile traffic as a list of icon, app name and usage, largest first. getUIDList
 * takes the stored per-UID totals from DataModify and adds each UID's live receive and transmit
 * byte counts from TrafficStats. It converts the sum to megabytes and builds one map per app with
 * the keys icon, pname and flow, which onCreate binds to the row views through MyAdapter.
 */
package com.calbelia.MATrafficstates;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.widget.ListView;

import com.calbelia.CalbeLia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UIDList extends Activity {

	private UIDList me;
	private List<Map<String, Object>> list;
    private ListView listView;
    private DataModify dataModify=DataModify.getInstance(this);
    private MyAdapter myAdapter; 
    /**
     * US symbols make the decimal separator a dot, so the formatted text parses back with
     * Double.parseDouble. The pattern keeps two decimals, for example 0.5 becomes ".50".
     */
    private DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));    //定义保留两位小数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.uidlist);
        
        me = this;
        listView=(ListView)findViewById(R.id.uidlist);
        list = getUIDList();
		
		myAdapter = new MyAdapter(this, list,
				R.layout.uid_detail_item, new String[] { "icon", "pname", "flow"},    //新建myadapter对象
				new int[] { R.id.icon, R.id.uid_name2, R.id.uid_gprs_use2});
		listView.setAdapter(myAdapter);
	}

	@Override
	protected void onResume() {
		// Portrait is forced unless landscape has been explicitly requested.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}   
		super.onResume();
	}
	
	protected List<Map<String, Object>> getUIDList()
	{
		List<MAFlowPerUID> getlist = dataModify.getMobileFromUID();
		int m = getlist.size();
		Drawable d = null;
		List<Map<String, Object>> l=new ArrayList<Map<String,Object>>();
		PackageManager pm=this.getPackageManager();        //获取包管理者
		
		for(int i=0;i<m;i++)
		{
			String flow;
			String packagename = getlist.get(i).packageNameString;
			int uid = getlist.get(i).uid;
			
			// d is declared outside the loop. When a package is not found, that row reuses the
			// previous row's icon, or null for the first row.
			try {
				d = pm.getApplicationIcon(packagename);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// Stored bytes plus live rx and tx bytes, divided by 1048576. For example, 1572864
			// bytes gives 1.5, which formats as "1.50" and parses back to 1.5.
			double use = Double.parseDouble(df.format((getlist.get(i).uidFlow+TrafficStats.getUidRxBytes(uid) +TrafficStats.getUidTxBytes(uid))/1048576.0));
			//如果流量使用等于0，则显示为0
			if(use<=0)
					flow = "0.0M";
			else
			flow = use+" "+me.getResources().getString(R.string.gprs_measure);
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("icon", d);
				hm.put("pname", getlist.get(i).appName);
				hm.put("flow", flow);
				l.add(hm);
		}
		
		//用来排序
		Comparator<Map<String, Object>> cmp = new Comparator<Map<String, Object>>(){
      	  // Strips every M and parses what remains. Double.parseDouble ignores surrounding spaces,
      	  // so this depends on the flow text holding only a number, spaces and M characters.
      	  public int compare(Map<String, Object> o1, Map<String, Object> o2) { 
      		//从map中取value值，把多余的M给替换成空，避免转换不能成功，通过Double转换数字
      		double num1 =  Double.parseDouble(String.valueOf(o1.get("flow")).replace("M", "")) ;
      		double num2 =  Double.parseDouble(String.valueOf(o2.get("flow")).replace("M", "")) ;
      		// Sorts in descending order: the larger value returns -1 and comes first.
      		return (num1==num2)?0:(num1>num2)?-1:1; //返回逆序
      	  }
        }; //实现匿名内部类，自定义比较器
      	Collections.sort(l,cmp);//执行排序方法	
 		return l;	
	}
}
