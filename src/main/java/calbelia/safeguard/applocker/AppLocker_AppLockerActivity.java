/*
 * Lists every launchable app except this package and lets a tap lock or unlock it through
 * LockAppBLL records. It also offers a popup menu for choosing the unlock method and for saving
 * two security questions. onCreate builds both dialogs and their listeners, then a worker thread
 * queries launcher activities, sorts them, moves locked entries to the front and posts message
 * 100862 to ApplockerHandler, which attaches ListItemAdapter on the main thread. A row tap either
 * inserts a locked-app record or opens a confirm dialog that deletes it, and lock_app_num keeps
 * the header count in step. The picture-or-number choice lives in AppLocker_MySharedPerferences
 * and is read by the method dialog and the first menu entry.
 */
package calbelia.safeguard.applocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.common.DensityHelper;
import calbelia.safeguard.common.MAF_Loanding_Controls;
import calbelia.safeguard.trafficstates.MS_TR_DateModify;
import calbelia.safeguard.trafficstates.MS_TR_MySharedpreference;

/**
 * Serves as OnItemClickListener for the app rows and as OnClickListener for the popup menu entries
 * that getView(String[]) builds.
 */
public class AppLocker_AppLockerActivity extends Activity implements OnItemClickListener, OnClickListener
{

    private Context con;
    private ApplockerHandler apphandler;
    /**
     * list is the filtered, sorted set of rows shown, and launcherList is the raw query result;
     * list is filled on the worker thread and bound to the adapter only when message 100862
     * arrives.
     */
    private List<ResolveInfo> list, launcherList;
    private ListView listView;
    /**
     * res, viewLabl, listpkgname and drawable are scratch fields that ListItemAdapter.getView
     * overwrites for every row it binds.
     */
    private ResolveInfo res;
    private PackageManager packmanager;
    private View _view;
    private String label, viewLabl;
    /**
     * One entity is reused for every tap: onItemClick overwrites its package, class and label, and
     * the unlock dialog's confirm button deletes whatever it holds at that moment.
     */
    private ELockApp lockedApp;
    /**
     * lock_type is shared; row binding points it at each new row's icon, and onItemClick repoints
     * it at the tapped row before insert or delete changes the icon.
     */
    private TextView app_tilte, lock_app_count;
    private ImageView app_icon, lock_type, setimgbtn;
    private LockAppBLL lockAppBll;
    /**
     * userEntity is reused for every UserBLL call, so each caller sets its type before querying or
     * inserting.
     */
    private UserEN userEntity;
    private UserBLL ubll;
    private PopupWindow popup;
    private Dialog dialog, dialog2;
    private View dialogview, dialogview2;
    private ImageView back;
    private boolean lockSucceeded;
    private Drawable drawable;
    private Button dialogbtn1, dialogbtn2, dialog2btn;
    private AppLocker_MySharedPerferences mshared;
    private TextView dialogtext1, dialogtext2;
    private Spinner dialog2spinner1, dialog2spinner2;
    private EditText dialog2etxt1, dialog2etxt2;
    /**
     * Entry 0 of slist is the placeholder title, and spinnerstr1 and spinnerstr2 start at that
     * title, so saving is refused until both spinners have another choice.
     */
    private List<String> slist;
    private String spinnerstr1, spinnerstr2, editstr1, editstr2, menuText1, menuText2, menuText3;
    private ListItemAdapter adapter;
    private Dialog all_dialog;
    private View alldialogview;
    private Button cancle_dialog_btn, sure_dialog_btn;
    private TextView list_dialog_title;
    private List<Map<String, String>> listall;
    private String listpkgname;
    /**
     * Set once from the size of queryLockedAppAll in onCreate, then moved by one after each
     * successful insert or delete rather than re-queried.
     */
    private int lock_app_num;
    private SharedPreferences.Editor editor;
    private MS_TR_DateModify dataModify;
    private MS_TR_MySharedpreference shaprs;

    static boolean first = true;
    private ListView listview;

    private View dividerView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applocker_launcher_interface);
        con = AppLocker_AppLockerActivity.this;
        apphandler = new ApplockerHandler();
        lockedApp = new ELockApp();
        lockAppBll = new LockAppBLL(this);
        userEntity = new UserEN();
        ubll = new UserBLL(this);
        packmanager = getPackageManager();

        menuText1 = this.getResources().getString(R.string.AppLocker_ALA_setting1);
        menuText2 = this.getResources().getString(R.string.AppLocker_ALA_setting2);
        menuText3 = this.getResources().getString(R.string.AppLocker_ALA_setting3);
        mshared = new AppLocker_MySharedPerferences(AppLocker_AppLockerActivity.this);

        listview = (ListView) this.findViewById(R.id.listview);

        list = new ArrayList<ResolveInfo>();
        lock_app_count = (TextView) this.findViewById(R.id.launcher_interface_text);
        setimgbtn = (ImageView) this.findViewById(R.id.launcher_imgbtn);
        back = (ImageView) this.findViewById(R.id.spup_quar_back);
        listall = lockAppBll.queryLockedAppAll();
        lock_app_num = listall.size();
        // The header is the txt1 string with the count appended; for example, three stored records
        // show that string followed by "3".
        lock_app_count.setText(getResources().getString(R.string.AppLocker_ALA_txt1) + lock_app_num);
        dialog = new Dialog(this, R.style.dialog);
        dialogview = LayoutInflater.from(this).inflate(R.layout.applocker_dialog, null);
        dialog.setContentView(dialogview);

        dialog2 = new Dialog(this, R.style.dialog);
        dialogview2 = LayoutInflater.from(this).inflate(R.layout.applocker_dialog2, null);
        dialog2.setContentView(dialogview2);
        dialogbtn1 = (Button) dialogview.findViewById(R.id.dialog_choosebtn1);
        dialogbtn2 = (Button) dialogview.findViewById(R.id.dialog_choosebtn2);
        dialogtext1 = (TextView) dialogview.findViewById(R.id.dialog_choosetext1);
        dialogtext2 = (TextView) dialogview.findViewById(R.id.dialog_choosetext2);
        // The highlighted text marks the active method: with picture lock on, the second option is
        // shown in applocker_lv and the first in applocker_hui2, and otherwise the reverse.
        if (mshared.getIsPicLock())
        {
            dialogtext1.setTextColor(getResources().getColor(R.color.applocker_hui2));
            dialogtext2.setTextColor(getResources().getColor(R.color.applocker_lv));
        }
        else
        {
            dialogtext1.setTextColor(getResources().getColor(R.color.applocker_lv));
            dialogtext2.setTextColor(getResources().getColor(R.color.applocker_hui2));
        }
        dialog2spinner1 = (Spinner) dialogview2.findViewById(R.id.dialog2_spinner1);
        dialog2spinner2 = (Spinner) dialogview2.findViewById(R.id.dialog2_spinner2);
        dialog2etxt1 = (EditText) dialogview2.findViewById(R.id.dialog2_etext1);
        dialog2etxt2 = (EditText) dialogview2.findViewById(R.id.dialog2_etext2);
        dialog2btn = (Button) dialogview2.findViewById(R.id.dialog2_btn);

        slist = new ArrayList<String>();
        slist.add(getResources().getString(R.string.AppLocker_ALA_spinnertitle));
        slist.add(getResources().getString(R.string.AppLocker_ALA_spinner1));
        slist.add(getResources().getString(R.string.AppLocker_ALA_spinner2));
        slist.add(getResources().getString(R.string.AppLocker_ALA_spinner3));
        slist.add(getResources().getString(R.string.AppLocker_ALA_spinner4));

        spinnerstr1 = getResources().getString(R.string.AppLocker_ALA_spinnertitle);
        spinnerstr2 = getResources().getString(R.string.AppLocker_ALA_spinnertitle);

        // A single adapter instance backs both spinners, so both offer the same five entries.
        SpinnerAdapter spinneradapter = new SpinnerAdapter(this, slist);

        dialog2spinner1.setAdapter(spinneradapter);
        dialog2spinner2.setAdapter(spinneradapter);

        dialog2spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Stores the selected string rather than its index; the save handler compares this
                // string against the title text.
                spinnerstr1 = slist.get(arg2);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        dialog2spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                spinnerstr2 = slist.get(arg2);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        dialog2btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editstr1 = dialog2etxt1.getText().toString();
                editstr2 = dialog2etxt2.getText().toString();
                // Checks run in order: both spinners chosen, then both answers non-empty, then
                // neither answer longer than 20 characters. A 21-character answer shows toast1,
                // and any failed check leaves the dialog open.
                if (spinnerstr1.equals(getResources().getString(R.string.AppLocker_ALA_spinnertitle)) || spinnerstr2.equals(getResources().getString(R.string.AppLocker_ALA_spinnertitle)))
                {
                    Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast4), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (editstr1.equals("") || editstr2.equals(""))
                    {
                        Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast3), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if (editstr1.length() > 20 || editstr2.length() > 20)
                        {
                            Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast1), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // Saves two records of type "ask1" and "ask2" whose password is
                            // question, "#", then answer; for example, question "Q" with answer
                            // "blue" is stored as "Q#blue".
                            userEntity.settype("ask1");
                            userEntity.setpassword(spinnerstr1 + "#" + editstr1);
                            ubll.insertUser(userEntity);

                            userEntity.settype("ask2");
                            userEntity.setpassword(spinnerstr2 + "#" + editstr2);
                            ubll.insertUser(userEntity);

                            // The answer fields are cleared so the dialog reopens empty, but the
                            // spinner selections and spinnerstr values are kept.
                            dialog2etxt1.setText("");
                            dialog2etxt2.setText("");
                            dialog2.dismiss();
                            Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast2), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        setimgbtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // onClick tells the three entries apart only by their text, so menuText1 to
                // menuText3 must differ from one another.
                String[] itmes = new String[]
                {menuText1,
                        menuText2, menuText3};
                View contentView = getView(itmes); // 取得弹出窗体上的视图
                contentView.setFocusableInTouchMode(true);
                popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,// 窗口宽度
                        ViewGroup.LayoutParams.WRAP_CONTENT, // 窗口高度
                        true); // true表示设置焦点
                popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.applocker_popup_window_bg)); // 设置该属性，popup就能自动消失了
                popup.setAnimationStyle(android.R.style.Animation_Translucent); // 设置popup窗口的弹出动画
                // The -68dp horizontal offset shifts the popup left of the settings icon it drops
                // down from.
                popup.showAsDropDown(v, DensityHelper.dp2px(AppLocker_AppLockerActivity.this, -68), 0); // popup显示的位置

            }
        });
        // Switches to number lock, but acts only while picture lock is active. With no "num"
        // record it opens AppLocker_NumChoose and leaves the flag unchanged; otherwise it clears
        // the flag. The colours change before that check, and the dialog closes in every case.
        dialogbtn1.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mshared.getIsPicLock())
                {
                    dialogtext1.setTextColor(getResources().getColor(R.color.applocker_lv));
                    dialogtext2.setTextColor(getResources().getColor(R.color.applocker_hui2));
                    userEntity.settype("num");
                    if (ubll.queryByType(userEntity).size() == 0)
                    {
                        Intent intent = new Intent(AppLocker_AppLockerActivity.this, AppLocker_NumChoose.class);
                        startActivity(intent);
                        Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast5), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast6), Toast.LENGTH_SHORT).show();

                        mshared.setIsPicLock(false);
                    }
                }

                dialog.dismiss();
            }
        });
        // This mirrors dialogbtn1 for picture lock. It acts only while number lock is active,
        // opens AppLocker_PicChoose when no "pic" record exists, and otherwise sets the flag.
        dialogbtn2.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (!mshared.getIsPicLock())
                {
                    dialogtext1.setTextColor(getResources().getColor(R.color.applocker_hui2));
                    dialogtext2.setTextColor(getResources().getColor(R.color.applocker_lv));
                    userEntity.settype("pic");
                    if (ubll.queryByType(userEntity).size() == 0)
                    {
                        Intent intent = new Intent(AppLocker_AppLockerActivity.this, AppLocker_PicChoose.class);
                        startActivity(intent);
                        Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast7), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(AppLocker_AppLockerActivity.this, getResources().getString(R.string.AppLocker_ALA_toast8), Toast.LENGTH_SHORT).show();

                        mshared.setIsPicLock(true);
                    }
                }

                dialog.dismiss();
            }
        });
        listview.setOnItemClickListener(this);
        // The indicator started here is stopped at the end of the worker thread, directly rather
        // than through message 100861.
        MAF_Loanding_Controls.StartLoanding(con);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // A MAIN/LAUNCHER query returns one entry per launcher activity, so a package with
                // two launcher activities gives two rows.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                launcherList = packmanager.queryIntentActivities(intent, 0);

                for (ResolveInfo infor : launcherList)
                {
                    if (!infor.activityInfo.packageName.equals(getPackageName()))
                    {
                        list.add(infor);
                    }
                }
                // DisplayNameComparator orders rows by their loaded labels.
                Collections.sort(list, new ResolveInfo.DisplayNameComparator(packmanager));

                // move already locked apps to the top of the list
                if (listall.size() > 0)
                {
                    // Each row matching a locked record by both package name and label is copied
                    // to index 0, and its old copy, now at j+1, is removed. For [A,B,C] with C
                    // locked, j=2 gives [C,A,B,C], then [C,A,B]. Records handled later end up
                    // ahead of earlier ones.
                    for (int i = 0; i < listall.size(); i++)
                    {
                        for (int j = 0; j < list.size(); j++)
                        {
                            String pkgname = listall.get(i).get("packagename");
                            if (pkgname.equals(list.get(j).activityInfo.packageName) && listall.get(i).get("label").equals(list.get(j).loadLabel(packmanager).toString()))
                            {
                                list.add(0, list.get(j));
                                list.remove(j + 1);
                            }
                        }
                    }
                }

                try
                {
                    // Holds the worker for at least one second before the list is posted for
                    // display.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // The handler was created on the main thread in onCreate, so this message is
                // handled there and the adapter is set on the UI thread.
                apphandler.sendEmptyMessage(100862);

                MAF_Loanding_Controls.StopLoanding();
            }
        }).start();

    }

    /**
     * Runs on the looper of the thread that built it, the main thread here. It maps 100109 and
     * 100861 to starting and stopping the loading indicator, and 100862 to binding the list.
     */
    public class ApplockerHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {

              //开始加载动画
                case 100109:
                    MAF_Loanding_Controls.StartLoanding(con);
                    break;

                //显示listview
                case 100862:
                    // The adapter keeps a reference to the same list object that the worker thread
                    // filled and reordered.
                    adapter = new ListItemAdapter(AppLocker_AppLockerActivity.this, list);
                    listview.setAdapter(adapter);
                    break;

                //停止加载动画
                case 100861:
                    MAF_Loanding_Controls.StopLoanding();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        _view = view;
        ResolveInfo res = list.get(position);
        String packagename = res.activityInfo.packageName;
        String classname = res.activityInfo.name;
        // A lock is identified by package name, activity class name and label, all copied into the
        // shared lockedApp.
        label = res.loadLabel(packmanager).toString();
        res.loadIcon(packmanager);
        lockedApp.setPackageName(packagename);
        lockedApp.setClassName(classname);
        lockedApp.setLabel(label);
        lock_type = ((ImageView) _view.findViewById(R.id.lock_image));

        // A null result means no record exists, so the tap locks the app; any existing record
        // sends the tap to the unlock confirmation instead.
        Map<String, String> map1 = lockAppBll.queryLockedApp(lockedApp);

        lockSucceeded = false;
        if (map1 == null)
        {
            lockSucceeded = lockAppBll.insertLockedApp(lockedApp);
            if (lockSucceeded == true)
            {
                lock_type.setImageDrawable(getResources().getDrawable(R.drawable.applocker_locked));
                // The count and header change only when the insert reports success; a failure
                // shows toast10 and leaves both as they were.
                lock_app_num++;
                lock_app_count.setText(getResources().getString(R.string.AppLocker_ALA_txt1) + lock_app_num);
                Toast.makeText(this, label + getResources().getString(R.string.AppLocker_ALA_toast9), Toast.LENGTH_SHORT).show();

            }
            else
            {
                Toast.makeText(this, label + getResources().getString(R.string.AppLocker_ALA_toast10), Toast.LENGTH_SHORT).show();

            }
        }
        else
        {
            deblocking_App();
        }

    }

    /**
     * Builds a new confirm dialog on each call. Confirm deletes the record for the current
     * lockedApp, sets the tapped row's icon to unlocked and decrements the count. Cancel only
     * closes the dialog.
     */
    private void deblocking_App()
    {
        all_dialog = new Dialog(this, R.style.dialog);
        alldialogview = LayoutInflater.from(this).inflate(R.layout.applocker_launcher_interface_all, null);
        all_dialog.setContentView(alldialogview);
        list_dialog_title = (TextView) alldialogview.findViewById(R.id.contentView);
        cancle_dialog_btn = (Button) alldialogview.findViewById(R.id.cancelButton);
        sure_dialog_btn = (Button) alldialogview.findViewById(R.id.permitButton);
        dividerView = (View)alldialogview.findViewById(R.id.list_dialog_xian);
        lockAppBll.queryLockedApp(lockedApp);
        lockSucceeded = false;
        sure_dialog_btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lockSucceeded = lockAppBll.deleteLockedApp(lockedApp);
                if (lockSucceeded == true)
                {
                    Drawable mDrawable = AppLocker_AppLockerActivity.this.getResources().getDrawable(R.drawable.applocker_unlock);
                    lock_type.setImageDrawable(mDrawable);
                    lock_app_num--;
                    lock_app_count.setText(getResources().getString(R.string.AppLocker_ALA_txt1) + lock_app_num);
                    Toast.makeText(AppLocker_AppLockerActivity.this, label + getResources().getString(R.string.AppLocker_ALA_toast12), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(AppLocker_AppLockerActivity.this, label + getResources().getString(R.string.AppLocker_ALA_toast13), Toast.LENGTH_SHORT).show();
                }
                // The dialog closes whether the delete succeeded or failed.
                all_dialog.cancel();
            }
        });

        cancle_dialog_btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                all_dialog.cancel();
            }
        });

        all_dialog.show();

    }

    /**
     * getItem and getItemId return fixed values; onItemClick reads rows straight from list by
     * position instead.
     */
    private class ListItemAdapter extends BaseAdapter
    {
        private Context context;
        private List<ResolveInfo> resInfo;

        public ListItemAdapter(Context c, List<ResolveInfo> res)
        {
            this.context = c;
            resInfo = res;
        }

        @Override
        public int getCount()
        {
            return resInfo.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh row is inflated for every position, so no icon state carries over from a
            // previously shown row.
            convertView = LayoutInflater.from(context).inflate(R.layout.applocker_application_layout, null);
            app_icon = (ImageView) convertView.findViewById(R.id.iconimage);
            app_tilte = (TextView) convertView.findViewById(R.id.labtext);

            lock_type = ((ImageView) convertView.findViewById(R.id.lock_image));
            res = resInfo.get(position);
            viewLabl = res.loadLabel(packmanager).toString();
            listpkgname = res.activityInfo.packageName;
            // Each row starts with the unlocked icon and switches to locked only if a stored
            // record matches both its label and its package name.
            drawable = getResources().getDrawable(R.drawable.applocker_unlock);
            lock_type.setImageDrawable(drawable);

            // Stored records are re-queried for every row bound, so icons follow the database
            // rather than lock_app_num.
            listall = lockAppBll.queryLockedAppAll();
            if (listall.size() > 0)
            {
                for (int i = 0; i < listall.size(); i++)
                {
                    if (viewLabl.equals(listall.get(i).get("label")) && listpkgname.equals(listall.get(i).get("packagename")))
                    {
                        lock_type.setImageDrawable(getResources().getDrawable(R.drawable.applocker_locked));
                    }
                }
            }

            app_icon.setImageDrawable(res.loadIcon(packmanager));
            app_tilte.setText(viewLabl);
            return convertView;
        }

    }

    /**
     * Finishes the activity; its public (View) signature is the one an XML onClick attribute
     * requires.
     */
    public void onBtnBack(View v)
    {
        AppLocker_AppLockerActivity.this.finish();
    }

    @Override
    public void onClick(View v)
    {
        // The cast holds because this listener is attached only to the TextViews built by
        // getView(String[]).
        String ts = ((TextView) v).getText().toString();
        if (ts.equals(menuText1))
        {
            // The first entry reopens setup for whichever method is active: AppLocker_PicChoose
            // when picture lock is on, otherwise AppLocker_NumChoose.
            if (mshared.getIsPicLock())
            {
                Intent intent = new Intent(AppLocker_AppLockerActivity.this, AppLocker_PicChoose.class);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(AppLocker_AppLockerActivity.this, AppLocker_NumChoose.class);
                startActivity(intent);
            }
        }
        else if (ts.equals(menuText2))
        {
            dialog2.show();
        }
        else if (ts.equals(menuText3))
        {
            dialog.show();
        }

        // The popup is dismissed after any entry, including text that matches none of the three.
        popup.dismiss();
    }

    /**
     * Builds the popup's vertical list: every entry but the last uses the inflated item layout,
     * and the last is a TextView styled in code. An empty array returns an empty layout. Every
     * entry routes its click to onClick(View).
     */
    private View getView(String[] itmes)
    {

        LayoutInflater inflate = LayoutInflater.from(this);
        View item;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int size = itmes.length;

        // dp2px converts 5dp to pixels for the screen density; the last entry gets this horizontal
        // padding and 3dp vertically.
        int textPadding = DensityHelper.dp2px(AppLocker_AppLockerActivity.this, 5);

        if (size != 0)
        {
            for (int i = 0; i < size; i++)
            {
                if (i < size - 1)
                {
                    item = inflate.inflate(R.layout.applocker_popup_window_item, null);
                    TextView textView = (TextView) item.findViewById(R.id.tv_item);
                    textView.setText(itmes[i]);
                    layout.addView(item);
                    textView.setOnClickListener(this);
                }
                else if (i < size)
                {
                    TextView textView = new TextView(this);
                    textView.setText(itmes[i]);
                    textView.setPadding(textPadding, DensityHelper.dp2px(AppLocker_AppLockerActivity.this, 3), textPadding, DensityHelper.dp2px(AppLocker_AppLockerActivity.this, 3));
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(20);
                    textView.setClickable(true);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    layout.addView(textView);
                    textView.setOnClickListener(this);
                }
            }
        }
        return layout;
    }

    /**
     * Supplies the spinner views; BaseAdapter's getDropDownView falls back to getView, so the
     * closed spinner and its dropdown look the same.
     */
    private class SpinnerAdapter extends BaseAdapter
    {
        private Context con;
        private List<String> list;

        public SpinnerAdapter(Context c, List<String> l)
        {
            con = c;
            list = l;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Builds a new centred TextView per call, with 20sp text and 5dp padding on every
            // side.
            TextView tv = new TextView(con);
            tv.setText(list.get(position));
            tv.setTextSize(20);
            int tp = DensityHelper.dp2px(AppLocker_AppLockerActivity.this, 5);
            tv.setPadding(tp, tp, tp, tp);
            tv.setGravity(Gravity.CENTER);
            return tv;
        }

    }
}
