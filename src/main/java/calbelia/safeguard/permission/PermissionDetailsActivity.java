/*
 * Shows one app's permission entries from the PermissionManager table and lets the user change
 * each one. onCreate fetches the manager and, only when it has finished initialising and is
 * enabled, init reloads the app's entry by uid, fills the header and binds one row per entry built
 * by PermissionUtil.getAllRequestList. Each row's allow, ask and forbid buttons write a new state
 * back, either into the manager's table or, for the network row, into PermissionPreferences and
 * MANetFilter. After a change the table is re-read and a fresh adapter is bound. Otherwise the
 * list is hidden and a warning is shown instead.
 */
package calbelia.safeguard.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.DoWorkAsRoot.MANetFilter;
import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionControlConfig;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

import java.util.ArrayList;
import java.util.Map;

import calbelia.safeguard.common.AnimHelper;
import calbelia.safeguard.common.DensityHelper;

public class PermissionDetailsActivity extends Activity implements
        View.OnClickListener {
    private ImageView img, back;
    private TextView appNameTv, norootTv, numTv;
    private ListView listView;
    /**
     * Row maps for the list, each with request, state and rid keys; replaced, not edited, after
     * every change.
     */
    private ArrayList<Map<String, String>> date;
    private MyAdapter adapter;
    private PermissionManager mPermissionManager;
    /**
     * The app's current table entry; its mUid keys every write made from the rows.
     */
    private PermissionTableItem item;
    private PermissionControlConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.persimisson_details_layout);
        findViewById();

        norootTv.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // The manager must be fetched before the readiness check on the next line reads it.
        initData();
        if (mPermissionManager.isFinishInit()
                && mPermissionManager.isEnable()) {
            init();
        } else {

            // Only the back button is wired on this path, so the screen can still be left while
            // the list is hidden.
            back.setOnClickListener(this);
            norootTv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            norootTv.setText(getResources().getString(
                    R.string.ms_permission_magr_warn));
            Toast.makeText(this,
                    getResources().getString(R.string.ms_permission_magr_warn),
                    Toast.LENGTH_LONG).show();
        }

    }

    private void init() {
        // Only mUid of the passed item is used: the entry is looked up again in the current table
        // so the rows show stored states, not those captured when the intent was built. The intent
        // must carry a PermissionTableItem under this key.
        item = (PermissionTableItem) getIntent()
                .getParcelableExtra("PermissionTableItem");
        config = mPermissionManager.getPermissionTable();
        item = config.getItemByUid(item.mUid);
        // No entry for this uid in the table, so the screen closes instead of showing an empty
        // list.
        if (item == null) {
            finish();
            return;
        }

        img.setImageDrawable(PermissionUtil.getAppIcon(item.mPackageName, this));
        appNameTv.setText(PermissionUtil.getAppName(item.mPackageName, this));
        // Counts entries other than 0xFFFF, e.g. rids {0, 0xFFFF, 2} gives 2, followed by the
        // suffix string.
        numTv.setText(PermissionUtil.getAllRequestNum(item.mRids)
                + getResources().getString(R.string.ms_permissions_num));

        date = PermissionUtil.getAllRequestList(item.mRids);
        adapter = new MyAdapter(date, this);
        listView.setAdapter(adapter);
        // A tap hands that row's own toolbar, id back inside the row layout and not the title back
        // image, to the expand animation; getView leaves it hidden with a -50 dp bottom margin.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private View toolbar;

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                toolbar = view.findViewById(R.id.back);
                AnimHelper.setExpandAnimation(toolbar);
            }
        });

        back.setOnClickListener(this);

    }

    /**
     * No-argument helper that caches the views; the calls inside resolve to
     * Activity.findViewById(int), not back to this method.
     */
    private void findViewById() {
        img = (ImageView) findViewById(R.id.img);
        appNameTv = (TextView) findViewById(R.id.appName_tv);
        norootTv = (TextView) findViewById(R.id.no_root_tips_tv);
        back = (ImageView) findViewById(R.id.im_title_left);

        numTv = (TextView) findViewById(R.id.per_number_tv);
        listView = (ListView) findViewById(R.id.list);
    }

    private void initData() {
        mPermissionManager = ManagerCreator
                .getManager(PermissionManager.class);
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view registered with this listener.
        if (v == back) {
            finish();
        }
    }

    /**
     * Adapter over a fixed list of row maps; a state change binds a new adapter instead of editing
     * this list.
     */
    private class MyAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> list = null;
        private Context context;

        public MyAdapter(ArrayList<Map<String, String>> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Recycled rows keep their last binding, so the toolbar is collapsed again and the
            // labels and button listeners are rebound on every call.
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(
                        R.layout.persimission_details_item, null);
            }
            View toolbar = v.findViewById(R.id.back);
            LinearLayout.LayoutParams param = ((LinearLayout.LayoutParams) toolbar.getLayoutParams());
            // Collapsed state: hidden, with a bottom margin of minus 50 dp converted to pixels by
            // DensityHelper.
            param.bottomMargin = -DensityHelper.dp2px(context, 50.0F);
            toolbar.setVisibility(View.GONE);

            final TextView nameTv = (TextView) v.findViewById(R.id.per_name_tv);
            final TextView stateTv = (TextView) v.findViewById(R.id.state_tv);
            nameTv.setText(list.get(position).get("request"));
            // State codes: 0 allowed (green), 1 forbidden (red), 2 ask (amber); the string must
            // parse as an int or Integer.valueOf throws.
            int state = Integer.valueOf(list.get(position).get("state"));
            // The network row is recognised by its name containing the ms_permission_link_net
            // string; its status comes from PermissionPreferences, not the table state.
            if (!list.get(position).get("request")
                    .contains(getResources().getString(R.string.ms_permission_link_net))) {
                if (state == 1) {
                    stateTv.setText(getResources().getString(
                            R.string.ms_permission_have_no));
                    stateTv.setTextColor(0xFFFF0000);
                } else if (state == 0) {
                    stateTv.setText(getResources().getString(
                            R.string.ms_permission_have_yes));
                    stateTv.setTextColor(0xFF3A8622);
                } else if (state == 2) {
                    stateTv.setText(getResources().getString(
                            R.string.ms_permission_ask));
                    stateTv.setTextColor(0xFFFFB000);
                }
            } else {
                // Uids never set read as allowed, since the stored flag defaults to true.
                if (PermissionPreferences.getNetWorkingByUid(item.mUid)) {
                    stateTv.setText(getResources().getString(
                            R.string.ms_permission_have_yes));
                    stateTv.setTextColor(0xFF3A8622);
                } else {
                    stateTv.setText(getResources().getString(
                            R.string.ms_permission_have_no));
                    stateTv.setTextColor(0xFFFF0000);
                }
            }

            final Button allow = (Button) v.findViewById(R.id.allow_btn);
            allow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Allow writes state 0 for this rid, or for the network row stores true and
                    // opens the uid in MANetFilter.
                    if (!list.get(position).get("request")
                            .contains(getResources().getString(R.string.ms_permission_link_net))) {
                        mPermissionManager.updatePermissionTable(item.mUid,
                                Integer.valueOf(list.get(position).get("rid")),
                                0);
                    } else {
                        PermissionPreferences.setNetWorking(item.mUid, true);
                        MANetFilter.getInstance().allowNetWorking(item.mUid);
                    }
                    // A new adapter is bound because this one still holds the old row list; the
                    // rebuilt row then shows whatever state the table now stores for that rid.
                    config = mPermissionManager.getPermissionTable();
                    date = PermissionUtil.getAllRequestList(config.getItemByUid(
                            item.mUid).mRids);
                    adapter = new MyAdapter(date, PermissionDetailsActivity.this);
                    listView.setAdapter(adapter);
                }
            });

            final Button ask = (Button) v.findViewById(R.id.ask_btn);
            ask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ask writes state 2; the network row only shows allowed or forbidden, so it
                    // gets a toast and nothing changes.
                    if (!list.get(position).get("request")
                            .contains(getResources().getString(R.string.ms_permission_link_net))) {
                        mPermissionManager.updatePermissionTable(item.mUid,
                                Integer.valueOf(list.get(position).get("rid")),
                                2);
                        config = mPermissionManager.getPermissionTable();
                        date = PermissionUtil.getAllRequestList(config
                                .getItemByUid(item.mUid).mRids);
                        adapter = new MyAdapter(date,
                                PermissionDetailsActivity.this);
                        listView.setAdapter(adapter);
                    } else {
                        Toast.makeText(
                                PermissionDetailsActivity.this,
                                getResources().getString(
                                        R.string.ms_permission_link_net_yes_or_no),
                                3000).show();
                    }
                }
            });

            final Button forbid = (Button) v.findViewById(R.id.forbid_btn);
            forbid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Forbid writes state 1, or for the network row closes the uid in MANetFilter
                    // and stores false.
                    if (!list.get(position).get("request")
                            .contains(getResources().getString(R.string.ms_permission_link_net))) {
                        mPermissionManager.updatePermissionTable(item.mUid,
                                Integer.valueOf(list.get(position).get("rid")),
                                1);
                    } else {
                        MANetFilter.getInstance().forbidNetWorking(item.mUid);
                        PermissionPreferences.setNetWorking(item.mUid, false);
                    }
                    config = mPermissionManager.getPermissionTable();
                    date = PermissionUtil.getAllRequestList(config.getItemByUid(
                            item.mUid).mRids);
                    adapter = new MyAdapter(date, PermissionDetailsActivity.this);
                    listView.setAdapter(adapter);
                }
            });
            return v;
        }
    }
}
