/*
 * Shows the package names held by BanPkgBLL, each drawn with the installed app's icon and label,
 * and lets the user remove one after confirming in a dialog. The adapter and the activity share
 * one List object, so removals made by either are seen by both and positions stay in step.
 * Packages that are no longer installed are deleted from storage and from the list. This happens
 * first when the adapter is built, and again if a row finds its package missing while drawing.
 * Resume, pause and stop report the screen and an "adblock" event to the MobclickAgent analytics
 * library.
 */
package com.calbelia.safeguard.adclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class Ban_App_interface extends Activity {

	private TextView emptyHintText;
	private PackageManager packageManager;
	private ImageView imgbtn, list_img1, list_img2;
	private String list_label, selectedPkg, pkgname, label2;
	private Drawable list_icon, icon2;
	private ListView listview;
	private List<String> mlist;
	private list_Adpter adpter;
	private BanPkgPAR bpar;
	private BanPkgBLL banPkgBll;
	private TextView list_text1;
	private boolean deleteResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ban_app_interface);

		packageManager = getPackageManager();

		banPkgBll = new BanPkgBLL(this);
		bpar = new BanPkgPAR();

		mlist = banPkgBll.queryAllpkgname();
		emptyHintText = (TextView) findViewById(R.id.ban_app_text2);
		if (mlist.size() != 0) {
			emptyHintText.setVisibility(View.GONE);
		}
		// The adapter keeps this same list object, so mlist reflects any entries the adapter
		// removes.
		adpter = new list_Adpter(mlist, this);

		listview = (ListView) findViewById(R.id.ban_app_listview);
		imgbtn = (ImageView) findViewById(R.id.ban_back);
		listview.setAdapter(adpter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Position indexes mlist, which is the adapter's list, so it matches the row
				// tapped. The package goes into a field because the dialog button reads it later.
				selectedPkg = mlist.get(position);
				try {
					icon2 = packageManager.getApplicationInfo(selectedPkg, 0).loadIcon(packageManager);
					label2 = packageManager.getApplicationInfo(selectedPkg, 0).loadLabel(packageManager).toString();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(Ban_App_interface.this);
				builder.setIcon(icon2);
				builder.setTitle(label2);
				builder.setMessage(getResources().getString(R.string.ms_ad_isornot_bock));
				builder.setPositiveButton(getResources().getString(R.string.ms_download_notice_commit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The entry leaves the screen only after a successful delete in storage.
						// remove with a String argument drops the first equal entry, not an index.
						bpar.setPkgName(selectedPkg);
						deleteResult = banPkgBll.deleteOnePkg(bpar);
						if (deleteResult == true) {
							mlist.remove(selectedPkg);
							adpter.notifyDataSetChanged();
						} else {
							Toast.makeText(Ban_App_interface.this, getResources().getString(R.string.ms_ad_delete_fail), Toast.LENGTH_SHORT).show();
						}

					}
				});
				builder.setNegativeButton(getResources().getString(R.string.ms_download_notice_cancle), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();
			}
		});

		imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The adblock event begins on every resume and ends in onStop, so each visible stretch of
		// the screen is timed as one event.
		MobclickAgent.onEventBegin(Ban_App_interface.this, "adblock");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(Ban_App_interface.this, "adblock");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public class list_Adpter extends BaseAdapter {
		private List<String> mList;
		private Context context;

		public list_Adpter(List<String> mlist, Context context) {
			mList = mlist;
			this.context = context;

			// drop packages that are no longer installed
			for (int i = 0; i < mList.size(); i++) {
				try {
					// The icon is loaded only to test that the package is still installed; the
					// result is discarded.
					packageManager.getApplicationInfo(mList.get(i), 0).loadIcon(packageManager);
				} catch (PackageManager.NameNotFoundException e) {
					bpar.setPkgName(mList.get(i));
					banPkgBll.deleteOnePkg(bpar);
					mList.remove(i);
					// Steps back after a removal so the entry that moved into index i is checked
					// too. With [a, b, c] and b missing, i goes from 1 to 0, and the next pass
					// checks c at index 1.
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
			// Rows have no stable id, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row view is reused, and only a missing one is inflated. Either way, all
			// three widgets are looked up again and their content overwritten.
			if (view == null) {
				LayoutInflater lflate = LayoutInflater.from(context);
				view = lflate.inflate(R.layout.app_list2, null);
			}
			// These widgets are activity fields, overwritten on each getView call, so they refer
			// to the row being drawn now.
			list_img1 = (ImageView) view.findViewById(R.id.ap_list2_img1);
			list_img2 = (ImageView) view.findViewById(R.id.ap_list2_img2);
			list_text1 = (TextView) view.findViewById(R.id.ap_list2_text);

			list_img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_lan));

			pkgname = mList.get(position);

			try {
				list_label = packageManager.getApplicationInfo(pkgname, 0).loadLabel(packageManager).toString();
				list_icon = packageManager.getApplicationInfo(pkgname, 0).loadIcon(packageManager);
			} catch (PackageManager.NameNotFoundException e) {
				// Storage and the shared list both drop the missing package, the same cleanup the
				// constructor does.
				bpar.setPkgName(pkgname);
				banPkgBll.deleteOnePkg(bpar);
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

			return view;
		}
	}

}
