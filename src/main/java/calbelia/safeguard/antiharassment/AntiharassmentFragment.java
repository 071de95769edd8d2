/*
 * Shows the blocked SMS list and the blocked call list on one screen, switching between them with
 * a radio group. setList reloads the rows, count, empty text and rule label from
 * AntiharassmentDbHelper and AntiharassmentPreferences on view creation, on resume, on every radio
 * change and after a delete. Two buttons open either a confirm dialog that deletes the shown
 * entries or a single-choice dialog that stores a new rule index and refreshes the label through
 * setBlockRole. An overflow popup opens settings activities. A static group field and a static
 * handler let setCheckedRadio switch tabs from outside, waiting on a worker thread until a view
 * exists.
 */
package calbelia.safeguard.antiharassment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.AnimHelper;
import calbelia.safeguard.common.BaseFragment;
import calbelia.safeguard.common.MSNotification;
import calbelia.safeguard.common.PopupWidowUtil;
import calbelia.safeguard.speedup.SpUPDBHelper;
import calbelia.safeguard.trafficstates.MS_TR_MySharedpreference;

/**
 * 骚扰拦截界面，短彩信和电话的拦截列表共用这一个fragment。
 */
public class AntiharassmentFragment extends BaseFragment implements OnClickListener {
    private final static String TAG = AntiharassmentFragment.class.getSimpleName();

    /**
     * Static so setCheckedRadio and mHandler can reach it; it holds the group of the current view,
     * and a null value means no view exists at the moment.
     */
    private static RadioGroup mRadioGroup;// 切换短信列表和电话列表
    private RadioButton phone_radio, message_radio;

    private TextView emptyTv;

    /**
     * blockNum shows the row count of the current list as text; blockRole_tv shows the title of
     * the active rule for that list.
     */
    private TextView blockNum, blockRole_tv;

    private Button report_btn, deleteAll_btn;;

    private View view;// 本页面在xml文件中的根布局;
    private ListView list;// baocun每个列表在listview
    /**
     * Indexed by the stored rule index; the rule dialogs list the same string arrays, so a chosen
     * position maps to the same title here.
     */
    private String[] smsRole, phoneRole;// 短信和电话拦截的列表项的标题

    /**
     * Taken from the PopupWidowUtil singleton in crteatePopupWindow, where this fragment is set as
     * the click listener.
     */
    private PopupWidowUtil popup;// 弹出框的类

    /**
     * Item views returned by popup.show, in the order of the antiharassment_setting array; onClick
     * matches a clicked view by identity against positions 0, 1 and 2, so crteatePopupWindow must
     * run before any menu click.
     */
    private ArrayList<TextView> menuList;
    private Resources res;

    /**
     * Content views inflated anew each time a dialog opens.
     */
    private View listdialogview, alldialogview;
    /**
     * Reassigned on every open; the click listeners read these fields at click time, so they
     * dismiss the most recently created dialog.
     */
    private Dialog list_dialog, all_dialog;// 列表弹出框

    /**
     * Shared by both dialog kinds: the rule dialog title or the content text of the delete-all
     * dialog.
     */
    private TextView list_dialog_title;// dialog的标题
    private ListView listView;// listDialog 拦截规则的列表
    private Button list_cancle_dialog_btn, cancle_dialog_btn, sure_dialog_btn;
    private View v;
    /**
     * Fixed at field initialization from MASafeGuard.getInstance() rather than the hosting
     * activity; it serves resources, adapters, analytics and jumpTo.
     */
    private Context context = MASafeGuard.getInstance();
    private MS_TR_MySharedpreference shared;

    @Override
    public void onResume() {
        // Refreshing on resume picks up rule or list changes made in the settings screens; it
        // relies on mRadioGroup having been set in onCreateView.
        super.onResume();
        setBlockRole();
        setList(mRadioGroup.getCheckedRadioButtonId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Role arrays must be loaded before setList, which indexes them to fill the rule label.
        res = context.getResources();
        smsRole = res.getStringArray(R.array.sms_block_role_items);
        phoneRole = res.getStringArray(R.array.incall_block_roles_items);
        view = inflater.inflate(R.layout.antiharassment_layout, container, false);
        // Must run before setList, which writes to emptyTv, blockRole_tv, blockNum and list.
        findViewByIds();

        // getCheckedRadioButtonId returns -1 when no radio is checked; setList then falls to its
        // default branch and fills nothing.
        setList(mRadioGroup.getCheckedRadioButtonId());

        // Also fires when mHandler calls check(), so an outside tab switch reloads the list the
        // same way as a tap.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setList(checkedId);
            }
        });

        setBlockRole();
        deleteAll_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Branches on the tab shown; with neither radio checked the click does nothing.
                // The analytics event is sent before the dialog opens.
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_message) {
                    MobclickAgent.onEvent(getActivity(), "13003");
                    deleteAll_msg();
                } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_phone) {
                    MobclickAgent.onEvent(getActivity(), "13031");
                    deleteAll_phone();
                }
            }
        });

        // Opens the rule picker for the list currently shown.
        report_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_message) {
                    MobclickAgent.onEvent(getActivity(), "13001");
                    list_dialog_message();
                } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_phone) {
                    MobclickAgent.onEvent(getActivity(), "13029");
                    list_dialog_phone();
                }
            }
        });

        return view;
    }

    /**
     * Confirm dialog for clearing the SMS list. The cast below holds because this runs only while
     * the message radio is checked, and setList installs a ListMessageAdapter in that case.
     */
    private void deleteAll_msg() {
        all_dialog = new Dialog(getActivity(), R.style.dialog);// 为弹出框指定style文件。
        alldialogview = LayoutInflater.from(getActivity()).inflate(R.layout.antiharassment_delete_all_dialog, null);// 创建弹出框内容视图。
        all_dialog.setContentView(alldialogview);// 设置弹出框的内容视图。
        list_dialog_title = (TextView) alldialogview.findViewById(R.id.contentView);// 得到弹出框上内容视图上的某个控件的引用。
        cancle_dialog_btn = (Button) alldialogview.findViewById(R.id.cancelButton);
        sure_dialog_btn = (Button) alldialogview.findViewById(R.id.permitButton);
        v = alldialogview.findViewById(R.id.list_dialog_xian);
        sure_dialog_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ListMessageAdapter adapter = (ListMessageAdapter) list.getAdapter();
                // Deletes exactly the entries held by the adapter, that is the rows on screen,
                // then empties the adapter so the list blanks at once.
                AntiharassmentDbHelper.getInstance().deleteSpecSMS(adapter.getItems());
                adapter.deleteAllItems();
                adapter.notifyDataSetChanged();
                // Reloads from the database so emptyTv, the count and the rule label reflect the
                // deletion.
                setList(R.id.radio_message);
                all_dialog.dismiss();
            }
        });
        cancle_dialog_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                all_dialog.dismiss();
            }
        });

        all_dialog.show();
    }

    /**
     * Call-list twin of deleteAll_msg: same dialog layout, but the adapter is a ListPhoneAdapter
     * and rows go to deleteSpecIncall.
     */
    private void deleteAll_phone() {
        all_dialog = new Dialog(getActivity(), R.style.dialog);// 为弹出框指定style文件。
        alldialogview = LayoutInflater.from(getActivity()).inflate(R.layout.antiharassment_delete_all_dialog, null);// 创建弹出框内容视图。
        all_dialog.setContentView(alldialogview);// 设置弹出框的内容视图。
        list_dialog_title = (TextView) alldialogview.findViewById(R.id.contentView);// 得到弹出框上内容视图上的某个控件的引用。
        cancle_dialog_btn = (Button) alldialogview.findViewById(R.id.cancelButton);
        sure_dialog_btn = (Button) alldialogview.findViewById(R.id.permitButton);
        v = alldialogview.findViewById(R.id.list_dialog_xian);
        sure_dialog_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ListPhoneAdapter adapter = (ListPhoneAdapter) list.getAdapter();
                AntiharassmentDbHelper.getInstance().deleteSpecIncall(adapter.getItems());
                adapter.deleteAllItems();
                adapter.notifyDataSetChanged();
                // Reload so the empty text and count show the cleared state.
                setList(R.id.radio_phone);
                all_dialog.dismiss();
            }
        });
        cancle_dialog_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                all_dialog.dismiss();
            }
        });

        all_dialog.show();

    }

    /**
     * 使用对话框，显示电话拦截规则
     */
    private void showPhoneBlockRoleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(res.getString(R.string.ms_avm_phone_block_principle));
        builder.setSingleChoiceItems(R.array.incall_block_roles_items,
                AntiharassmentPreferences.getIncallBlockRoleTemp(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AntiharassmentPreferences.setIncallBlockRoleTemp(which);
                        setBlockRole();
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(res.getString(R.string.ms_cancel), null);
        builder.create().show();
    }

    /**
     * 使用对话框，显示短彩信拦截规则
     */
    private void showSMSBlockRoleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(res.getString(R.string.ms_avm_sms_block_principle));
        builder.setSingleChoiceItems(R.array.sms_block_role_items,
                AntiharassmentPreferences.getSmsBlockRoleTemp(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AntiharassmentPreferences.setSmsBlockRoleTemp(which);
                        setBlockRole();
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(res.getString(R.string.ms_cancel), null);
        builder.create().show();
    }

    // 短信拦截规则的对话框
    private void list_dialog_message() {
        shared = new MS_TR_MySharedpreference(getActivity());
        list_dialog = new Dialog(getActivity(), R.style.dialog);// 为弹出框指定style文件。
        listdialogview = LayoutInflater.from(getActivity()).inflate(R.layout.tr_list_dialog, null);// 创建弹出框内容视图。
        list_dialog.setContentView(listdialogview);// 设置弹出框的内容视图。
        list_dialog_title = (TextView) listdialogview.findViewById(R.id.list_dialog_title);
        listView = (ListView) listdialogview.findViewById(R.id.listView1);
        list_cancle_dialog_btn = (Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
        list_dialog_title.setText(R.string.ms_avm_sms_block_principle);

        // The override only restyles each single-choice row; setTextSize(20) is read in scaled
        // pixels, its default unit.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.sms_block_role_items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView v = (CheckedTextView) super.getView(position,
                        convertView, parent);
                v.setTextColor(getResources().getColor(R.color.titlehui));
                v.setTextSize(20);
                return v;
            }
        });
        // Choice mode must be set before setItemChecked, which has no effect on a list in
        // CHOICE_MODE_NONE.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // 让当前的规则显示为选中.
        Integer a = AntiharassmentPreferences.getSmsBlockRoleTemp();
        // Pre-checks the stored rule; the index must lie within sms_block_role_items.
        listView.setItemChecked(a, true);

        // 显示弹出框;
        list_dialog.show();
        // listView的item的点击事件设置监听
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                listView.setItemChecked(position, true);
                // 把选中的规则保存到配置。
                AntiharassmentPreferences.setSmsBlockRoleTemp(position);
                // The preference is written first, so setBlockRole reads the new index; for
                // position 2 the label becomes smsRole[2].
                setBlockRole();
                list_dialog.dismiss();
            }

        });
        list_cancle_dialog_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消显示弹出框。
                list_dialog.dismiss();
            }
        });

    }

    // 电话拦截的对话框
    private void list_dialog_phone() {
        // 创建一个弹出的对话框。
        shared = new MS_TR_MySharedpreference(getActivity());
        // Same flow as list_dialog_message, using the call rule array, title and preference.
        list_dialog = new Dialog(getActivity(), R.style.dialog);// 为弹出框指定style文件。
        listdialogview = LayoutInflater.from(getActivity()).inflate(R.layout.tr_list_dialog, null);// 创建弹出框内容视图。
        list_dialog.setContentView(listdialogview);// 设置弹出框的内容视图。
        list_dialog_title = (TextView) listdialogview.findViewById(R.id.list_dialog_title);
        listView = (ListView) listdialogview.findViewById(R.id.listView1);
        list_cancle_dialog_btn = (Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
        list_dialog_title.setText(R.string.ms_avm_phone_block_principle);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.incall_block_roles_items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView v = (CheckedTextView) super.getView(position,
                        convertView, parent);
                v.setTextColor(getResources().getColor(R.color.titlehui));
                v.setTextSize(20);
                return v;
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Integer a = AntiharassmentPreferences.getIncallBlockRoleTemp();
        // Pre-checks the stored call rule index.
        listView.setItemChecked(a, true);

        // 显示弹出框;
        list_dialog.show();
        // listView的item的点击事件设置监听
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                listView.setItemChecked(position, true);
                // 把选中的规则保存到配置。
                AntiharassmentPreferences.setIncallBlockRoleTemp(position);
                // Relabels right away from the freshly saved index.
                setBlockRole();
                list_dialog.dismiss();
            }

        });
        list_cancle_dialog_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消显示弹出框。
                list_dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the tab for a radio id; ids other than the two radios change nothing.
     */
    private void setList(int id) {

        // Read once per call; it is unboxed only in the call branch, to decide whether to show the
        // first-run guide.
        Boolean firstshow = SpUPDBHelper.getInstance(context).getFirstshowShanping();

        switch (id) {
            // 短彩信拦截.
            case R.id.radio_message:
                // getAllSpam is called again for each use here, so each use sees the database as
                // it is at that moment.
                if (AntiharassmentDbHelper.getInstance().getAllSpam() == null
                        || AntiharassmentDbHelper.getInstance().getAllSpam().size() == 0) {
                    emptyTv.setVisibility(View.VISIBLE);
                    emptyTv.setText(res
                            .getString(R.string.antiharassment_sms_empty));
                } else {
                    emptyTv.setVisibility(View.GONE);
                }
                // Repeats setBlockRole's work for this branch, since the checked id and the passed
                // id can both be the message radio.
                blockRole_tv.setText(smsRole[AntiharassmentPreferences
                        .getSmsBlockRoleTemp()]);

                blockNum.setText("");
                list.setAdapter(new ListMessageAdapter(context,
                        AntiharassmentDbHelper.getInstance().getAllSpam(), getActivity()));
                // The count comes from a second adapter built over a fresh result; for three
                // blocked messages blockNum reads "3".
                blockNum.setText(""
                        + new ListMessageAdapter(context, AntiharassmentDbHelper
                        .getInstance().getAllSpam(), getActivity()).getCount());
                // Tapping a row runs the expand animation on its toolbar view and its content
                // text; the two fields only hold the views of the last tapped row.
                list.setOnItemClickListener(new OnItemClickListener() {
                    private View toolbar;
                    private TextView smsContentTv;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        toolbar = view.findViewById(R.id.back);
                        smsContentTv = (TextView) view
                                .findViewById(R.id.per_number_tv);

                        AnimHelper.setExpandAnimation(toolbar, smsContentTv);
                    }
                });
                // Runs on every refresh, including onResume, so viewing the tab resets its
                // notification count.
                MSNotification.getInstance().clearNotifiactionCount(AntiharassmentPreferences.getIsShowMSNotification(), 1); // 短信拦截清空通知计数
                break;

            case R.id.radio_phone:
                // 电话拦截
                if (AntiharassmentDbHelper.getInstance().getAllSpamIncall() == null
                        || AntiharassmentDbHelper.getInstance().getAllSpamIncall()
                        .size() == 0) {
                    emptyTv.setVisibility(View.VISIBLE);
                    emptyTv.setText(res
                            .getString(R.string.antiharassment_phone_empty));
                } else {
                    emptyTv.setVisibility(View.GONE);
                    // The guide shows only when there is at least one blocked call and the
                    // first-show flag is set; saoraohelp clears the flag.
                    if (firstshow) {
                        saoraohelp();
                    }
                }
                blockRole_tv.setText(phoneRole[AntiharassmentPreferences
                        .getIncallBlockRoleTemp()]);

                // Rows come from getAllSpamIncall; the count below is built the same way as in the
                // SMS branch.
                list.setAdapter(new ListPhoneAdapter(context,
                        AntiharassmentDbHelper.getInstance().getAllSpamIncall(), getActivity()));
                blockNum.setText(""
                        + new ListPhoneAdapter(context, AntiharassmentDbHelper
                        .getInstance().getAllSpamIncall(), getActivity()).getCount());
                // Call rows expand only their toolbar view, with no content text.
                list.setOnItemClickListener(new OnItemClickListener() {
                    private View toolbar;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        toolbar = view.findViewById(R.id.back);
                        AnimHelper.setExpandAnimation(toolbar);
                    }
                });
                MSNotification.getInstance().clearNotifiactionCount(AntiharassmentPreferences.getIsShowMSNotification(), 2); // 电话拦截清空通知计数
                break;

            // Reached for -1 or any id that is not one of the two radios.
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static group only if it still belongs to this view, so a newer view's group
        // is left in place; once cleared, setCheckedRadio's thread waits for the next view.
        if (view != null && mRadioGroup == view.findViewById(R.id.radioGroup)) {
            mRadioGroup = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * One-time full-screen guide for the call list, closed by tapping re_saorao.
     */
    private void saoraohelp() {
        final Dialog dialog = new android.app.Dialog(getActivity(),
                R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.first_show_yindao_saorao);
        dialog.findViewById(R.id.re_saorao).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.show();

        // The flag is cleared as soon as the guide shows, so it will not reappear even if the user
        // leaves without tapping.
        SpUPDBHelper.setFirstshowShanping(false);
    }

    private void findViewByIds() {
        // Setting the static group is what releases any thread waiting in setCheckedRadio.
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        phone_radio = (RadioButton) view.findViewById(R.id.radio_phone);
        message_radio = (RadioButton) view.findViewById(R.id.radio_message);
        list = (ListView) view.findViewById(R.id.list);
        blockRole_tv = (TextView) view.findViewById(R.id.tv_type); // 显示当前的拦截规则,
        report_btn = (Button) view.findViewById(R.id.btn_import); // 设置拦截规则的按钮,
        deleteAll_btn = (Button) view.findViewById(R.id.btn_import_all); // 删除的按钮。
        emptyTv = (TextView) view.findViewById(R.id.empty_tv);

        blockNum = (TextView) view.findViewById(R.id.block_nums);
    }

    @Override
    public void crteatePopupWindow(View parent) {
        popup = PopupWidowUtil.getInstance();
        menuList = popup.show(parent,
                context.getResources().getStringArray(
                        R.array.antiharassment_setting));
        popup.setListener(this);
    }

    @Override
    public void onClick(View v) {

        // Position 0 opens SMS settings, 1 phone settings, 2 the number list; each sends its
        // analytics event first.
        if (v == menuList.get(0)) {
            MobclickAgent.onEvent(context, "13011");
            jumpTo(SMSSettingActivity.class);
        } else if (v == menuList.get(1)) {
            MobclickAgent.onEvent(context, "13076");
            jumpTo(PhoneSettingActivity.class);
        } else if (v == menuList.get(2)) {
            MobclickAgent.onEvent(context, "13077");
            jumpTo(NumberListActivity.class);
        }
        // Runs after any click, so the popup closes whether or not a menu item matched.
        popup.dismiss();
    }

    @Override
    public void dimissPopupWindow() {
        // Fetches the singleton again, so dismissal works even if crteatePopupWindow never ran in
        // this instance.
        popup = PopupWidowUtil.getInstance();
        popup.dismiss();
    }

    private void setBlockRole() {
        // Any state other than the message radio, including none checked, shows the call rule.
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_message) {
            blockRole_tv.setText(smsRole[AntiharassmentPreferences
                    .getSmsBlockRoleTemp()]);
        } else {
            blockRole_tv.setText(phoneRole[AntiharassmentPreferences
                    .getIncallBlockRoleTemp()]);
        }
    }

    /**
     * Opens a screen through the stored context rather than the activity.
     */
    private void jumpTo(Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // A freshly built Intent carries no flags, so this test passes and FLAG_ACTIVITY_NEW_TASK
        // is added; that flag lets a context that is not an Activity start one.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that loads
     * this class; msg.obj carries a radio id.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int id = (Integer) msg.obj;
            // The view may be destroyed between posting and handling; the switch is dropped in
            // that case.
            if (mRadioGroup != null) {
                // check() fires the group's change listener, which calls setList for the new id.
                mRadioGroup.check(id);
            }
        }

    };

    /**
     * Switches tabs from outside, even before the view exists. The static lock only serializes
     * thread creation; each call starts its own worker.
     */
    public static synchronized void setCheckedRadio(final int id) {
        new Thread() {
            @Override
            public void run() {
                // 等待界面创建后再切换选中项
                while (mRadioGroup == null) {
                    // wait needs the thread object's monitor; nothing notifies it, so each pass
                    // ends on the 20 ms timeout.
                    synchronized (this) {
                        try {
                            this.wait(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Message msg = mHandler.obtainMessage();
                // The id is boxed to Integer here and unboxed in handleMessage; the check itself
                // happens on the handler's thread, not this worker.
                msg.obj = id;
                msg.sendToTarget();
            }
        }.start();
    }
}
