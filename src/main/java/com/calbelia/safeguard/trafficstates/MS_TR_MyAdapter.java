/*
 * List adapter that binds each app's map of values into a fixed row layout. On rooted devices it
 * adds two tap toggles per row, one for mobile data and one for Wi-Fi. A toggle's on/off state is
 * kept in MySharedPerferences under keys built from the app's uid. The matching MANetFilter call
 * then allows or forbids that app's traffic, with a toast naming the app. getView delegates to
 * createViewFromResource, which inflates or reuses the row, binds its values, then wires the
 * toggles.
 */
package com.calbelia.safeguard.trafficstates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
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
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.adclean.MySharedPerferences;

import java.util.List;
import java.util.Map;

public class MS_TR_MyAdapter extends SimpleAdapter {
	
	private List<? extends Map<String, ?>> appData;
	private int appResource;
	private int[] appTo;
	private String[] appFrom;
	private ViewBinder appViewBinder;
	private LayoutInflater appInflater;
	private MySharedPerferences share;
	private boolean isroot;
	private int uid=0;
	/**
	 * Holds the row last built by createViewFromResource; each call overwrites it.
	 */
	View currentView;

	@SuppressWarnings("unchecked")
	public MS_TR_MyAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		appData = data;
		// The resource argument is ignored; every row uses tr_appdetails_item.
		appResource = R.layout.tr_appdetails_item;
		appFrom = from;
		appTo = to;
		appInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (share==null) {
			share = MySharedPerferences.GetInstance();
		}
		// The root flag is read once here, so a later change is not seen by this adapter.
		isroot=share.getIsRoot();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent,
				appResource);
	}

	private View createViewFromResource(final int position, View convertView,
			ViewGroup parent, int resource) {
		final int itemPosition=position;
		// A new row caches its target views, in the order of appTo, as its tag. bindView reads
		// that tag, so a recycled row must come from this adapter.
		if (convertView == null) {
			currentView = appInflater.inflate(resource, parent, false);
			final int[] to = appTo;
			final int count = to.length;
			final View[] holder = new View[count];
			for (int i = 0; i < count; i++) {
				holder[i] = currentView.findViewById(to[i]);

			}
			currentView.setTag(holder);
		} else {
			currentView = convertView;
		}

		bindView(position, currentView);

		final ImageView mobile = (ImageView) currentView
				.findViewById(R.id.mobile);
		final ImageView wifi = (ImageView) currentView.findViewById(R.id.wifi);
		// Without root, rows keep the layout's default icons and get no toggle listeners.
		if (isroot) {
			// Each row map must hold an Integer under "uid" and a String under "pname", or these
			// casts fail.
			final int quxiaouid = (Integer) appData.get(itemPosition)
					.get("uid");
			final String appname = (String) appData.get(itemPosition).get(
					"pname");
			Log.v("&&&&&&&&&&&&&7", "&&&&&&&" + appname + "="
					+ String.valueOf(quxiaouid) + "&&&&&&&&");
			final String uidKey = String.valueOf(quxiaouid);
			mobile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click acts on the stored flag rather than the icon. Stored true means
					// allowed, so a click forbids mobile data and stores false; otherwise it
					// allows and stores true.
					boolean isvisibility11 = share.getviewvisibility(uidKey);
					if (isvisibility11) {
						mobile.setBackgroundResource(R.drawable.tr_mobile_down);
						share.setviewvisibility(uidKey, false);
						MANetFilter.getInstance().forbid3GWorking(quxiaouid);
						toasting(
								MASafeGuard.getInstance(),
								appname
										+ MASafeGuard.getInstance()
												.getResources()
												.getString(R.string.ms_tr_3g_net_prohibit));

					} else {
						mobile.setBackgroundResource(R.drawable.tr_mobile_up);
						share.setviewvisibility(uidKey, true);
						MANetFilter.getInstance().allow3GiWorking(quxiaouid);
						toasting(
								MASafeGuard.getInstance(),
								appname
										+ MASafeGuard.getInstance()
												.getResources()
												.getString(R.string.ms_tr_3g_net_allow));

					}
				}
			});
			// Sets the icon from the stored flag on each bind, so recycled rows show this app's
			// state.
			boolean isvisibility = share.getviewvisibility(uidKey);
			if (isvisibility) {
				mobile.setBackgroundResource(R.drawable.tr_mobile_up);
			} else {
				mobile.setBackgroundResource(R.drawable.tr_mobile_down);
			}

			// Wi-Fi state uses key uid+"wifi", for example "10023wifi" for uid 10023. It lives in
			// the getviewvisibility2 store, apart from the mobile key "10023".
			final String a_wifi = String.valueOf(quxiaouid + "wifi");

			wifi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isvisibility22 = share.getviewvisibility2(a_wifi);
					if (isvisibility22) {// 当wifi开启时

						wifi.setBackgroundResource(R.drawable.tr_wifi_down);
						share.setviewvisibility2(a_wifi, false);
						MANetFilter.getInstance().forbidWifiWorking(quxiaouid);
						toasting(
								MASafeGuard.getInstance(),
								appname
										+ MASafeGuard.getInstance()
												.getResources()
												.getString(R.string.ms_tr_wifi_net_prohibit));
					} else {
						wifi.setBackgroundResource(R.drawable.tr_wifi_up);
						share.setviewvisibility2(a_wifi, true);
						MANetFilter.getInstance().allowWifiWorking(quxiaouid);
						toasting(
								MASafeGuard.getInstance(),
								appname
										+ MASafeGuard.getInstance()
												.getResources()
												.getString(R.string.ms_tr_wifi_net_allow));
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

		return currentView;
	}
	
	 

	/**
	 * Binds each from[i] value to the cached view for to[i]. A ViewBinder, when set, gets first
	 * chance; otherwise TextViews get the value's text, or "" for null.
	 */
	private void bindView(int position, View view) {
		final Map dataSet = appData.get(position);
		if (dataSet == null) {
			return;
		}

		final ViewBinder binder = appViewBinder;
		final View[] holder = (View[]) view.getTag();
		final String[] from = appFrom;
		final int[] to = appTo;
		final int count = to.length;
		for (int i = 0; i < count; i++) {
			final View v = holder[i];
			if (v != null) {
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
					if (v instanceof TextView) {
						setViewText((TextView) v, text);

					} else if (v instanceof ImageView) {
						// The ImageView at index 2 takes an Integer used as its layout width, with
						// wrap-content height. Other ImageViews take a Drawable.
						if (i == 2) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									(Integer) data, RelativeLayout.LayoutParams.WRAP_CONTENT);
							v.setLayoutParams(params);
						} else {
							setViewImage((ImageView) v, (Drawable) data);
						}

					} else {
						// Any other view type cannot be bound and stops binding with an exception.
						throw new IllegalStateException(v.getClass().getName()
								+ " is not a "
								+ "view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}

	public void setViewImage(ImageView v, Drawable value) {
		v.setImageDrawable(value);
	}

	public void setView(ImageView v, ImageView m) {

	}
	/**
	 * Shows the message as a short toast in the given context.
	 */
	public void toasting(Context context,String string){
		Toast.makeText(context, string
				, Toast.LENGTH_SHORT).show();
	}
	

}
