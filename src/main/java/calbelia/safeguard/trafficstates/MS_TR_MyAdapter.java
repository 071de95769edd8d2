/*
 * Binds a list of per-app rows to a fixed item layout, copying map values into views by key-to-id
 * pairs the way SimpleAdapter does, with one image slot used as a width. When the device is marked
 * rooted, each row also gets mobile and Wi-Fi toggle icons. Each toggle flips a stored per-uid
 * flag and calls MANetFilter to forbid or allow that app's traffic on that network. getView
 * inflates or reuses a row, caches its target views in the tag, binds the data, then wires the
 * toggles, and the stored flags pick the icon on every bind.
 */
package calbelia.safeguard.trafficstates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.DoWorkAsRoot.MANetFilter;
import com.calbelia.CalbeLia.R;

import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.adclean.MySharedPerferences;

public class MS_TR_MyAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> appData;
	private int appResource;
	private String[] appFrom;
	private int[] appTo;
	private int uid =0;
	View itemView;
	private SimpleAdapter.ViewBinder appViewBinder;
	private LayoutInflater appInflater;
	private MySharedPerferences share;
	private boolean isroot;
	/**
	 * The resource argument goes only to the superclass; rows always inflate tr_appdetails_item.
	 * The root flag is read once here, so a change to it takes effect only in a new adapter.
	 */
	public MS_TR_MyAdapter(Context context,
                           List<? extends Map<String, ?>> data, int resource, String[] from,
                           int[] to) {
		super(context, data, resource, from, to);
		appData = data;
		appResource = R.layout.tr_appdetails_item;
		appFrom = from;
		appTo = to;
		appInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(share==null){
			share = MySharedPerferences.GetInstance();
		}
		isroot = share.getIsRoot();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		return createViewFromResource(position, convertView, parent,
				appResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {

		// A fresh row caches one view per id in appTo, in the same order, as a View[] tag; a
		// recycled row keeps its tag, so appTo must not change between rows.
		if (convertView == null) {
			itemView = appInflater.inflate(resource, parent, false);

			int[] to = appTo;
			int count = to.length;
			View[] holder = new View[count];
			for (int i = 0; i < count; i++) {
				holder[i] = itemView.findViewById(to[i]);
			}
			itemView.setTag(holder);
		} else {
			itemView = convertView;
		}

		bindView(position, itemView);
		final ImageView mobile = (ImageView) itemView.findViewById(R.id.mobile);
		final ImageView wifi = (ImageView) itemView.findViewById(R.id.wifi);
		// Each row map must hold an Integer under uid and a String under pname; a missing uid
		// unboxes null and throws.
		if(isroot){
			final int quxiaouid = (Integer) appData.get(position).get("uid"); 
			final String appname = (String) appData.get(position).get("pname"); 
			final String a = String.valueOf(quxiaouid);
			// The mobile flag key is the uid as text, so uid 10057 gives 10057; true means allowed
			// and shows the up icon. A click flips the flag, swaps the icon, calls MANetFilter and
			// toasts the app name with the result.
			mobile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isvisibility11 = share.getviewvisibility(a);
					if (isvisibility11) {
						mobile.setBackgroundResource(R.drawable.tr_mobile_down);
						share.setviewvisibility(a, false);
						{
							MANetFilter.getInstance().forbid3GWorking(quxiaouid);
							toasting(MASafeGuard.getInstance(),appname+MASafeGuard.getInstance().getResources().getString(R.string.ms_tr_3g_net_prohibit));
						}
					} else {
						mobile.setBackgroundResource(R.drawable.tr_mobile_up);
						share.setviewvisibility(a, true);
						{
							MANetFilter.getInstance().allow3GiWorking(quxiaouid);
							toasting(MASafeGuard.getInstance(),appname+MASafeGuard.getInstance().getResources().getString(R.string.ms_tr_3g_net_allow));
						}
					}
				}
			});
			// Listeners are reattached on every bind, so a recycled row acts on its current uid,
			// and the icon comes from the stored flag rather than from the previous row.
			boolean isvisibility = share.getviewvisibility(a);
			if (isvisibility) {
				mobile.setBackgroundResource(R.drawable.tr_mobile_up);
			} else {
				mobile.setBackgroundResource(R.drawable.tr_mobile_down);
			}
			// Wi-Fi flags use a separate key, the uid followed by wifi (for example 10057wifi),
			// read through getviewvisibility2, so the two networks toggle independently.
			final String a_wifi = String.valueOf(quxiaouid + "wifi");
			wifi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isvisibility22 = share.getviewvisibility2(a_wifi);
					if (isvisibility22) {
						wifi.setBackgroundResource(R.drawable.tr_wifi_down);
						share.setviewvisibility2(a_wifi, false);

						MANetFilter.getInstance().forbidWifiWorking(quxiaouid);
						toasting(MASafeGuard.getInstance(),appname+MASafeGuard.getInstance().getResources().getString(R.string.ms_tr_wifi_net_prohibit));
					} else {
						wifi.setBackgroundResource(R.drawable.tr_wifi_up);
						share.setviewvisibility2(a_wifi, true);

						MANetFilter.getInstance().allowWifiWorking(quxiaouid);
						toasting(MASafeGuard.getInstance(),appname+MASafeGuard.getInstance().getResources().getString(R.string.ms_tr_wifi_net_allow));
					}
				}
			});
			boolean isvisibility2 = share.getviewvisibility2(a_wifi);
			if (isvisibility2) {
				wifi.setBackgroundResource(R.drawable.tr_wifi_up);
			} else {
				wifi.setBackgroundResource(R.drawable.tr_wifi_down);
			}
		}
		return itemView;
	}

	/**
	 * Binds the data of the given position to the views held in the tag of
	 * the item view.
	 * 
	 * @param position
	 *            the position of the data in the list
	 * @param view
	 *            the view in which the data must be bound
	 */
	private void bindView(int position, View view) {
		// A row with a null map is left as it was and shows whatever a recycled view last held.
		Map dataSet = appData.get(position);
		if (dataSet == null) {
			return;
		}

		final SimpleAdapter.ViewBinder binder = appViewBinder;
		final View[] holder = (View[]) view.getTag();
		final String[] from = appFrom;
		final int[] to = appTo;
		final int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = holder[i];
			if (v != null) {
				// A missing key binds as empty text; the binder gets the first try, and the
				// default handling below runs only when it returns false.
				final Object data = dataSet.get(from[i]);
				String text = data == null ? "" : data.toString();
				if (text == null) {
					text = "";
				}
				boolean bound = false;
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);
				}

				if (!bound) {
					// Any TextView subclass, buttons included, receives the text.
					if (v instanceof TextView) {
						setViewText((TextView) v, text);
					} else if (v instanceof ImageView) {
						// the third view takes its width from the data
						if(i==2){
							// Slot 2 must hold an Integer width in pixels, so 120 gives a 120 px
							// wide, wrap-height bar. Its layout params are replaced outright,
							// which drops any rules set in XML.
							int paddingright = (Integer) data;
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(paddingright, RelativeLayout.LayoutParams.WRAP_CONTENT);
							v.setLayoutParams(lp);
						}else{
							// Other image slots must hold a Drawable, and any other type fails the
							// cast.
							setViewImage((ImageView) v, (Drawable) data);
						}
					} else {
						// A slot bound to a view that is neither a TextView nor an ImageView
						// throws on the first bind.
						throw new IllegalStateException(
								v.getClass().getName()
										+ " is not a view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}

	/**
	 * Called by bindView() to set the image for an ImageView but only if there
	 * is no existing ViewBinder or if the existing ViewBinder cannot handle
	 * binding to an ImageView.
	 * 
	 * @param v
	 *            ImageView to receive an image
	 * @param value
	 *            the value retrieved from the data set
	 */
	public void setViewImage(ImageView v, Drawable value) {
		v.setImageDrawable(value);
	}

	public void setView(ImageView mobile, ImageView wifi) {

	}

    /**
     * Shows a short toast; the row listeners pass the application instance as the context.
     */
    public void toasting(Context con, String str){
	 	Toast.makeText(con, str, Toast.LENGTH_SHORT).show();

	}
	
}
