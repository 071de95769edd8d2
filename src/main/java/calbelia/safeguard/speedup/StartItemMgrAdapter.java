/*
 * Turns the package-keyed map from StartItemUtil into list rows showing the icon, the label and a
 * checkbox. The checkbox is off when the package appears in the database's start-menu list and on
 * otherwise. Row positions follow the map's value iteration order, which getView and the
 * activity's click handler share while the map is unchanged.
 */
package calbelia.safeguard.speedup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class StartItemMgrAdapter extends BaseAdapter {
	private Map<String, Object> data;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Integer> flags;
	private StartItemManager startItemMgr;
	private ArrayList<String> packagenames = null;

	public StartItemMgrAdapter(Context context, Map<String, Object> data) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
		
	/**
	 * Leaves packagenames null, so a second call before refreshStartMenus or getView would throw
	 * NullPointerException.
	 */
	public void clearStartMenus(){
		packagenames.clear();
		packagenames = null;
	}

	public void refreshStartMenus() {
		SPUPEditDB spupEditDB = SPUPEditDB.getInstance();
		packagenames = spupEditDB.getStartMenu();
	}
	
					
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Walks the values position steps, so each lookup costs O(position). Position 2 skips two
		// values and returns the third.
		Iterator<Object> ite = data.values().iterator();
		for (int i = 0; i < position; i++)
			ite.next();
		return ite.next();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SPUPEditDB spupEditDB = SPUPEditDB.getInstance();
		// The list is reloaded from the database for every row, so a toggle shows as soon as rows
		// are redrawn.
		packagenames = spupEditDB.getStartMenu();
		
		// A new row is inflated on every call and convertView is never reused.
		View item = inflater.inflate(R.layout.startmenuitem, null);
		Map<String, Object> mapItem = (Map<String, Object>) getItem(position); 
		ImageView icon = (ImageView) item.findViewById(R.id.iconimgView);
		TextView textView = (TextView) item.findViewById(R.id.textView);
		ImageView start_off_imageView = (ImageView) item.findViewById(R.id.start_off_imageView);
		
		String packagename = (String)mapItem.get("name");
		
		icon.setImageDrawable((Drawable) mapItem.get("icon"));
	
		
		textView.setText((String) mapItem.get("label"));
		// A case-insensitive match sets off and stops. Each earlier non-match sets on, so for the
		// list [a, b] and package b the box ends off. With an empty list the loop does nothing and
		// the layout's default image stays.
		for(int i =0;i<packagenames.size();i++)
		{
			String pkgname = (String) packagenames.get(i);
			if(pkgname.compareToIgnoreCase(packagename) == 0)
			{
				start_off_imageView.setImageResource(R.drawable.checkbox_off);//在列表中表示已关闭自启动
				break;
			}
			else
			{
				start_off_imageView.setImageResource(R.drawable.checkbox_on);
			}
		}
		
		return item;
		
	}
}
