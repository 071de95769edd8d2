/*
 * Builds the app's left-hand sliding menu. The constructor inflates the menu layout, makes this
 * class the click listener of every row, hides three rows unless a manifest meta-data flag allows
 * them, and shrinks the behind view while the menu is only partly open. onClick picks its branch
 * by the clicked view's id. Each branch first logs an analytics event through MobclickAgent, then
 * either starts an in-app activity or, for three rows, broadcasts a start action to a companion
 * package if checkApkExist finds it installed, falling back to an in-app introduction screen.
 */
package calbelia.safeguard.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import calbelia.lib.slidingmenu.SlidingMenu;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.MSSettingActivity;
import calbelia.safeguard.permission.PermissionActivity;
import calbelia.safeguard.speedup.MAPkgManager;
import calbelia.safeguard.speedup.MSAboutDetails;
import calbelia.safeguard.speedup.MSFamilyIn;
import calbelia.safeguard.speedup.MSFeedback;
import calbelia.safeguard.speedup.MSFindbackIn;
import calbelia.safeguard.speedup.MSHotApps;
import calbelia.safeguard.speedup.MSPlatformShare;
import calbelia.safeguard.speedup.MSPrivateSpaceIn;
import calbelia.safeguard.speedup.MSToolsBox;
import calbelia.safeguard.trafficstates.MS_TR_Mobile_Wifi_Main;

public class MASlidingmenu extends SlidingMenu implements View.OnClickListener {

    /**
     * Row views of the inflated menu layout; each is looked up once in init and used only to
     * attach this listener and, for three of them, to hide the row.
     */
    private RelativeLayout mslayoutfeedback,mslayoutprivatespace,msSettingItem,
                            mslayoutstar,mslayoutabout, mslayoutshare, mslayoutfindback, family_layout, tr_relayout,
                            pmSlidingMenuItem,mslayouttool,mshotapps;

    private static final String UPDATE_ACTION = "com.flowdemo.UPDATE_DATA";

    /**
     * The SlidingMenu superclass must be built before init, because init calls its setters and
     * inflates the menu into it.
     */
    public MASlidingmenu(Context context) {
        super(context);
        init();
    }

    /**
     * Reads the SLIDEMENU_SHOW application meta-data entry. String.valueOf turns a boolean value
     * true into "true", and the case-insensitive compare also accepts "TRUE". If the package
     * lookup throws NameNotFoundException, the default "false" remains and the rows stay hidden.
     */
    private boolean isShowMenu(){
        String showMenu = "false";
        try {
            ApplicationInfo appInfo = MASafeGuard.getInstance().getPackageManager()
                    .getApplicationInfo(MASafeGuard.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            showMenu = String.valueOf(appInfo.metaData.get("SLIDEMENU_SHOW"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "true".equalsIgnoreCase(showMenu) ? true : false;
    }

    private void init() {
        setMode(LEFT);
        setTouchModeAbove(1);
        setShadowWidthRes(R.dimen.shadow_width);
        setShadowDrawable(R.drawable.shadow);
        // The behind offset is the part of the above view left showing when the menu is open; the
        // shadow and offset sizes come from dimension resources.
        setBehindOffsetRes(R.dimen.slidingmenu_offset);
        setFadeDegree(0.35f);

        // setMenu must run before the lookups below, because the rows live in this inflated
        // layout; a missing id would give null and the setOnClickListener calls would throw.
        setMenu(R.layout.ms_sliding_layout);
        family_layout = (RelativeLayout) this.findViewById(R.id.family_relayout);
        tr_relayout = (RelativeLayout) this.findViewById(R.id.tr_relayout);
        mslayouttool = (RelativeLayout) findViewById(R.id.mslayouttools);
        mslayoutabout = (RelativeLayout) findViewById(R.id.mslayoutabout);
        mslayoutstar = (RelativeLayout) findViewById(R.id.ms_ratingbar_star);
        mslayoutshare = (RelativeLayout) findViewById(R.id.ms_share);
        mslayoutfindback = (RelativeLayout) findViewById(R.id.ms_findback);
        mslayoutprivatespace = (RelativeLayout) findViewById(R.id.private_space);
        mslayoutfeedback = (RelativeLayout) findViewById(R.id.mslayoutfeedback);
        mshotapps = (RelativeLayout) findViewById(R.id.ms_hotapps);
        pmSlidingMenuItem = (RelativeLayout) findViewById(R.id.pm_sliding_menu_item);
        msSettingItem = (RelativeLayout) findViewById(R.id.ms_setting_item);
        family_layout.setOnClickListener(this);
        tr_relayout.setOnClickListener(this);
        mslayouttool.setOnClickListener(this);
        mslayoutabout.setOnClickListener(this);
        mslayoutstar.setOnClickListener(this);
        mslayoutshare.setOnClickListener(this);
        mslayoutfindback.setOnClickListener(this);
        mslayoutprivatespace.setOnClickListener(this);
        mslayoutfeedback.setOnClickListener(this);
        pmSlidingMenuItem.setOnClickListener(this);
        msSettingItem.setOnClickListener(this);
        mshotapps.setOnClickListener(this);

        // Hides exactly the three rows whose branches in onClick hand off to companion packages.
        if(!isShowMenu()){
            mslayoutfindback.setVisibility(View.GONE);
            family_layout.setVisibility(View.GONE);
            mslayoutprivatespace.setVisibility(View.GONE);
        }

        setBehindCanvasTransformer(new CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Maps how far the menu is open to a scale from 0.75 to 1.0: percentOpen 0 gives
                // 0.75, 0.5 gives 0.875 and 1 gives 1.0. Scaling about the canvas centre makes the
                // menu grow into place as it opens.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
        });
    }

    /**
     * Any view id with no matching branch is ignored. In every branch the analytics event is sent
     * before the navigation, so it is logged even if the launch later fails.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tr_relayout) {
            MobclickAgent.onEvent(getContext(), "14000");
            Intent in = new Intent(getContext(), MS_TR_Mobile_Wifi_Main.class);
            getContext().startActivity(in);

        } else if (v.getId() == R.id.mslayouttools) {
            MobclickAgent.onEvent(getContext(), "18000");
            Intent intent = new Intent(getContext(), MSToolsBox.class);
            getContext().startActivity(intent);
        }else if (v.getId() == R.id.mslayoutabout) {
            MobclickAgent.onEvent(getContext(), "28000");
            Intent intent = new Intent(getContext(), MSAboutDetails.class);
            getContext().startActivity(intent);

        }else if(v.getId() == R.id.pm_sliding_menu_item){
            MobclickAgent.onEvent(getContext(), "15000");
            Intent intent = new Intent(getContext(), PermissionActivity.class);
            getContext().startActivity(intent);

        } else if (v.getId() == R.id.ms_ratingbar_star) {
            MobclickAgent.onEvent(getContext(), "4");
            onMAGiveMarking();
        } else if (v.getId() == R.id.mslayoutfeedback ) {
            MobclickAgent.onEvent(getContext(), "5");
            Intent intent = new Intent(getContext(), MSFeedback.class);
            getContext().startActivity(intent);

        } else if (v.getId() == R.id.ms_share) {
            MobclickAgent.onEvent(getContext(), "3");
            Intent intent = new Intent(getContext(), MSPlatformShare.class);
            getContext().startActivity(intent);

        } else if (v.getId() == R.id.ms_hotapps) {
            MobclickAgent.onEvent(getContext(), "2");
            onHotAppsClick();
        } else if(v.getId() == R.id.ms_setting_item){
            MobclickAgent.onEvent(getContext(), "24000");
            Intent intent = new Intent(getContext(), MSSettingActivity.class);
            getContext().startActivity(intent);

        }else if(v.getId() == R.id.private_space)
        {
            MobclickAgent.onEvent(getContext(), "16000");
            if (checkApkExist(getContext(), "com.calbelia.usl")) {
                Intent intent = new Intent();
                intent.setAction("com.calbelia.usl.start");
                // Since API 12, broadcasts skip stopped packages by default. This flag lets a
                // companion that was never launched or was force-stopped still receive the start
                // action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
                // The intent names an action but no package, so any receiver registered for that
                // action gets it.
                getContext().sendBroadcast(intent);
            } else {
                Intent intent = new Intent(getContext(), MSPrivateSpaceIn.class);
                getContext().startActivity(intent);
            }
        }else if (v.getId() == R.id.ms_findback) {
            MobclickAgent.onEvent(getContext(), "17000");
            if (checkApkExist(getContext(), "com.calbelia.CalbeLiaLocker")) {
                Intent intent = new Intent();
                intent.setAction("com.calbelia.CalbeLiaLocker.start");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
                getContext().sendBroadcast(intent);
            } else {
                 Intent intent = new Intent(getContext(), MSFindbackIn.class);
                 getContext().startActivity(intent);
            }

        } else if (v.getId() == R.id.family_relayout) {
            MobclickAgent.onEvent(getContext(), "1");
            if(checkApkExist(getContext(), "com.calbelia.mafamily")) {
                Intent intent = new Intent();
                intent.setAction("com.calbelia.mafamily.start");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
                getContext().sendBroadcast(intent);
            }else {
                Intent intent = new Intent(getContext(), MSFamilyIn.class);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Loads every installed package (flags 0, so no extra details), copies the names into a list
     * and checks for an exact match. This is a linear scan for each call. A null list leaves the
     * name list empty and gives false.
     */
    private boolean checkApkExist(Context context, String packageName) {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }

        return pName.contains(packageName);
    }

    /**
     * Opens the store details page for the app. If no activity can handle the market scheme,
     * startActivity throws; the catch then shows a short toast instead of crashing.
     */
    private void onMAGiveMarking() {
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calbelia.CalbeLia")));
        } catch (Exception e) {
            Toast.makeText(getContext(), getResources()
                    .getString(R.string.ms_server_is_maintain), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts MSHotApps with the title and URL passed as extras under these two keys. Renaming a
     * key changes what that activity receives.
     */
    public void onToLoadWebPage(String fmTitle, String urlPage) {
        Intent intent = new Intent();
        intent.setClass(getContext(), MSHotApps.class);
        intent.putExtra("ms_hotappstitle", fmTitle);
        intent.putExtra("ms_hotappstitle_url", urlPage);
        getContext().startActivity(intent);
    }

    public void onHotAppsClick() {
        // Prefixing with "" turns a null meta-data value into the text "null", so the equals call
        // cannot throw. One channel value gets a fixed page. Every other value, including "null",
        // is appended to the query string of a second page.
        String strChinnalId = "" + MAPkgManager.getMAPkgManager().getMataData();
        if (strChinnalId.equals("anzhi")) {
            onToLoadWebPage(getResources().getString(R.string.ms_hotapps_title_new), "http://www.vendor.example/AndroidRe/index-az.htm");
        } else {
            onToLoadWebPage(getResources().getString(R.string.ms_hotapps_title_new), "http://sta.vendor.example/sdk/index.php?channelname=" + strChinnalId);
        }
    }


}
