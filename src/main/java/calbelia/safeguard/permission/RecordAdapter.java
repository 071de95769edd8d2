package calbelia.safeguard.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

import java.util.List;

/**
 * 权限请求记录列表，最新的在前。每行：应用图标、应用名，以及“权限 结果 多久以前”。
 * 应用由 uid 在 PermenentData 的应用权限表里查到。
 */
public class RecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * PermenentData 的共享列表，不是副本
	 */
	private List<RecordItem> dataSet = PermenentData.getInstance().getRecords();

	public RecordAdapter(Context context) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.permission_record_item, null);
			ViewHolder holder = new ViewHolder();
			holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
			holder.appNameTv = (TextView) convertView.findViewById(R.id.app_name_tv);
			holder.recordTv = (TextView) convertView.findViewById(R.id.per_num_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		RecordItem item = dataSet.get(position);
		PermissionTableItem app = PermenentData.getInstance().getAppPermission(item.uid);
		if (app != null) {
			holder.iconImg.setImageDrawable(PermissionUtil.getAppIcon(app.mPackageName, context));
			holder.appNameTv.setText(PermissionUtil.getAppName(app.mPackageName, context));
		} else {
			holder.iconImg.setImageDrawable(null);
			holder.appNameTv.setText(String.valueOf(item.uid));
		}
		holder.recordTv.setText(PermissionUtil.getRequestByRid(item.rid) + " "
				+ PermissionUtil.getRespondByState(item.state) + " "
				+ PermissionUtil.getTimeByMilisecond(System.currentTimeMillis() - item.time));
		return convertView;
	}

	class ViewHolder {
		ImageView iconImg;
		TextView appNameTv;
		TextView recordTv;
	}
}
