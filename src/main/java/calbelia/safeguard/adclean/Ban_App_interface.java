/*
 * Shows the packages whose messages are blocked and lets the user unblock one. onCreate loads the
 * names through BanPkgBLL. The adapter removes and deletes any package that is no longer
 * installed, and each row shows the installed app's label and icon. Tapping a row loads that app's
 * icon and label into fields and opens a confirmation dialog, whose confirm button deletes the
 * name and refreshes the list. The adapter keeps the same list object as mlist, so a removal
 * through either one changes what the ListView shows.
 */
package calbelia.safeguard.adclean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class Ban_App_interface extends Activity{

	private ListView listview;
	private Drawable list_icon;
	private String pkgname,list_label;
	private PackageManager pm;
	private BanPkgBLL bbll;
	private BanPkgPAR bpar;
	private TextView tx;
	/**
	 * The same list instance the adapter holds as mList, filled once in onCreate.
	 */
	private List<String> mlist;
	private ImageView list_img1,list_img2;
	private TextView  list_text1;
	  private Dialog quarDialog;
	  private View quarDialogView;
	  private ImageView imageIcon;
	  private TextView tvTitle,tvContent;
	  private Button btCancle,btSure;
	  private list_Adpter adpter;
	  private ImageView imgbtn;
	  /**
	   * The package name of the row tapped last. icon2 and label2 hold that app's icon and label
	   * for the dialog, and the confirm button reads s when it is pressed.
	   */
	  private String s;
	  private Drawable icon2;
	  private String label2;
	  private boolean bl;
	 
	     @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);	
			setContentView(R.layout.ban_app_interface);
			
		    pm = this.getPackageManager();
		    bbll=new BanPkgBLL(this);
		    bpar=new BanPkgPAR();
		    mlist=bbll.queryAllpkgname();
		    
		    tx=(TextView)this.findViewById(R.id.ban_app_text2);
		    // The empty-list message is hidden only when rows exist. This count is taken before
		    // the adapter constructor removes uninstalled packages.
		    if(mlist.size()!=0)
		    	tx.setVisibility(View.GONE);
		    
		    adpter=new list_Adpter(mlist,this);
		    listview=(ListView)this.findViewById(R.id.ban_app_listview);
		    imgbtn=(ImageView)this.findViewById(R.id.ban_back);
		    listview.setAdapter(adpter);
		    listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the row position. It indexes mlist directly because the adapter
					// shows that list in the same order.
					s=mlist.get(arg2);	
					

					try {
						icon2 =Ban_App_interface.this. pm.getApplicationInfo(s, 0).loadIcon(pm);
						label2=Ban_App_interface.this.pm.getApplicationInfo(s, 0).loadLabel(pm).toString();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					quarApp();
					
				}
		    	
		    	
		    });
		    
		    imgbtn.setOnClickListener(new View.OnClickListener(){

				
				public void onClick(View arg0) {
					Ban_App_interface.this.finish();

					
				}
		    	
		    });
	
		}
	     public class list_Adpter extends BaseAdapter{

	    	
	    	 private Context context;
	    	 private List<String> mList;
	    	 
	    	 public list_Adpter(List<String> mlist,Context context){
	    		 
	    		 // No copy is made, so later removals through mlist in the dialog and through
	    		 // mList here affect the same list.
	    		 mList=mlist;
	    		 this.context=context;
	    		 
	    	     for(int i=0;i<mList.size();i++){
	    	    	 try {
						// Loading the icon only checks that the package is installed; a missing
						// package throws NameNotFoundException.
						pm.getApplicationInfo(mList.get(i), 0).loadIcon(pm);					
					} catch (PackageManager.NameNotFoundException e) {
						// 应用已卸载，从屏蔽列表中移除
						bpar.setPkgName(mList.get(i));
						bbll.deleteOnePkg(bpar);
			    		mList.remove(i);
			    		// Stepping back one index makes the loop check the element that slid into
			    		// slot i. For names [a, b, c] with b uninstalled, i is 1, b is removed, i
			    		// drops to 0, then rises to 1 and visits c.
			    		i--;
						e.printStackTrace();
					}		    	    	 
	    		 }
	    	 }
			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public Object getItem(int position) {
				return mList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position doubles as the id, so ids shift when rows are removed.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					// A recycled row is reused as it is. Its three views are looked up again on
					// every call and overwritten below.
					convertView=LayoutInflater.from(context).inflate(R.layout.app_list2, null);
				}
				list_img1=(ImageView)convertView.findViewById(R.id.ap_list2_img1);
				list_img2=(ImageView)convertView.findViewById(R.id.ap_list2_img2);
				list_text1=(TextView)convertView.findViewById(R.id.ap_list2_text);
				// Every row gets the same ad_lan drawable as its second image.
				list_img2.setBackgroundDrawable(Ban_App_interface.this.getResources().getDrawable(R.drawable.ad_lan));
				pkgname=mList.get(position);
				
				try {
					list_label=Ban_App_interface.this.pm.getApplicationInfo(pkgname, 0).loadLabel(pm).toString();
					list_icon =Ban_App_interface.this. pm.getApplicationInfo(pkgname, 0).loadIcon(pm);					
		    	 } catch (PackageManager.NameNotFoundException e) {
					 bpar.setPkgName(pkgname);
					 bbll.deleteOnePkg(bpar);
					 // The list is told of the removal at once, so this layout stops at the new count, and
					 // again after it, so the rows that moved up are drawn with their own label and icon.
					 mList.remove(position);
					 notifyDataSetChanged();
					 parent.post(new Runnable() {
					 	public void run() {
					 		notifyDataSetChanged();
					 	}
					 });
					 e.printStackTrace();
			      }			 
				 list_img1.setBackgroundDrawable(list_icon);
				 list_text1.setText(list_label);
				 
				return convertView;
			}
	    	 
	     }
	   //弹出一个对话框来对广告应用进行操作的方法 
	  	  private void quarApp(){
	  		  quarDialog = new Dialog(Ban_App_interface.this, R.style.dialog);
	  		  quarDialogView = LayoutInflater.from(Ban_App_interface.this).inflate(R.layout.antiharassment_delete_all_dialog, null);
	  		  quarDialog.setContentView(quarDialogView);
	  		  imageIcon = (ImageView) quarDialogView.findViewById(R.id.titleImagView);
				imageIcon.setVisibility(android.view.View.VISIBLE);
				imageIcon.setImageDrawable(icon2);
	  		  tvTitle = (TextView) quarDialogView.findViewById(R.id.contentView);
	  		  tvTitle.setText(label2);
	  		  tvContent=(TextView)quarDialogView.findViewById(R.id.contentView1);
	  		  tvContent.setText(getResources().getString(R.string.ms_ad_isornot_bock));

	  		  btCancle = (Button) quarDialogView.findViewById(R.id.cancelButton);
	  		  btSure = (Button) quarDialogView.findViewById(R.id.permitButton);
	  		  // On success, the name leaves both the table and the shared list before the adapter
	  		  // refreshes. On failure, a toast reports it and the list stays unchanged. In both
	  		  // cases the dialog is closed.
	  		  btSure.setOnClickListener(new View.OnClickListener() {
	  			  public void onClick(View v) {
	  				  
	  				bpar.setPkgName(s);
	  				bl=bbll.deleteOnePkg(bpar);
	  				if(bl){
	  					mlist.remove(s);
	  					adpter.notifyDataSetChanged();
	  					
	  				}
	  				else
	  					Toast.makeText(Ban_App_interface.this, getResources().getString(R.string.ms_ad_delete_fail), Toast.LENGTH_SHORT).show();
	  					quarDialog.dismiss();
	  			  }
	  		  });
	  		  btCancle.setOnClickListener(new View.OnClickListener() {
	  			  public void onClick(View v) {
	  				  quarDialog.dismiss();
	  			  }
	  		  });
	  		  quarDialog.show();

	  	  }
	  	  
	 	 public void onResume() {
	        	 super.onResume();
	        	 MobclickAgent.onResume(this);
	        	 // The adblock event starts on each resume and ends in onStop, so it spans the
	        	 // time the screen is visible. MobclickAgent.onResume and onPause bracket the
	        	 // analytics session.
	        	 MobclickAgent.onEventBegin(this, "adblock");
	     }
	     protected void onStop() {
	 		super.onStop();
	 		MobclickAgent.onEventEnd(this, "adblock");
	     }
	     public void onPause(){
	    	 super.onPause();
	    	 MobclickAgent.onPause(this);
	     }
}
