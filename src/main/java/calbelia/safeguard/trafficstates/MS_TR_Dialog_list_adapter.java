package calbelia.safeguard.trafficstates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 对话框里下拉框（运营商）的适配器：每项是一个显示文字的 TextView
 */
public class MS_TR_Dialog_list_adapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public MS_TR_Dialog_list_adapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return bindText(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindText(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bindText(int position, View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
