/*
 * Lists each app's permission entry with its icon, name and requested-permission count, and opens
 * a detail screen when a row is tapped. The rows come from the list held by the PermenentData
 * singleton, read when the adapter is created. PermissionActivity sets one adapter as both the
 * list's adapter and its item click listener.
 */
package calbelia.safeguard.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

import java.util.List;

import calbelia.safeguard.common.DialogUtils;

public class AppAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	/**
	 * Holds the singleton's list object itself. Entries added later through addAppPermission
	 * therefore show up, but a list swapped in by setAppPermissions does not.
	 */
	private List<PermissionTableItem> dataSet = PermenentData.getInstance().getAppPemissions();

	public AppAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return dataSet.size();
	}

	public Object getItem(int position) {
		return dataSet.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows inflate and look up their views; recycled rows reuse the ViewHolder kept
		// in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.permission_record_item, null);
			ViewHolder holder = new ViewHolder();
			holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
			holder.appNameTv = (TextView) convertView.findViewById(R.id.app_name_tv);
			holder.numTv = (TextView) convertView.findViewById(R.id.per_num_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PermissionTableItem p = dataSet.get(position);
		holder.iconImg.setImageDrawable(PermissionUtil.getAppIcon(p.mPackageName, context));
		holder.appNameTv.setText(PermissionUtil.getAppName(p.mPackageName, context));
		// The text is the count from PermissionUtil.getAllRequestNum followed by a suffix from
		// resources.
		holder.numTv.setText(PermissionUtil.getAllRequestNum(p.mRids) + context.getResources().getString(R.string.ms_permissions_num));
		return convertView;
	}

	class ViewHolder {
		ImageView iconImg;
		TextView appNameTv;
		TextView numTv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PermissionManager mPermissionManager = ManagerCreator.getManager(PermissionManager.class);
		//如果没有初始化完毕，或者开启失败:
		if (!mPermissionManager.isFinishInit() || !mPermissionManager.isEnable()) {
			DialogUtils.showNoRootDialog((Activity)context,context.getResources().getString(R.string.ms_permission_no_root_cannot_do));
			return;
		}else{
			Intent intent = new Intent();
			intent.putExtra("PermissionTableItem", dataSet.get(position));
			intent.setClass(context, PermissionDetailsActivity.class);
			context.startActivity(intent);
		}
	}
}
