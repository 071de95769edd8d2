/*
 * Provides a ten-key screen on which the user sets a numeric password by typing it twice. The
 * digit keys append to a password field that takes no keyboard input, the delete and clear keys
 * trim or empty it, and the next button runs a two-round check held in FirstPassWord: the first
 * press stores the entry, the second compares with it. On a match the password is saved with type
 * "num", the preferences record that setup is done and that number lock is in use, and the app
 * list screen opens. On a mismatch both entries are dropped and setup starts over.
 */
package calbelia.safeguard.applocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

/**
 * 数字加锁键盘的实现
 */
public class AppLocker_NumChoose extends Activity
{
    //initiallize
    private EditText edit;
    private Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn0;
    private Button btn_clean,btn_back;
    private Button numnextbtn;
    private Button findbackbtn;
    private ImageView backbtn;
    private TextView numtext;
    private TextView texttitle;

    /**
     * Entry from the first round; while empty, the next press of the next button starts a new
     * first round.
     */
    private String FirstPassWord;

    private UserEN userEntity;//实体类对象
    private UserBLL userBll;//业务逻辑类对象

    private AppLocker_MySharedPerferences sharedPrefs;//了解是否第一次启动加锁程序

    /**
     * Working copy of the field text used by the key handlers.
     */
    private String value = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applocker_number_choose);
        //实例化
        numtext = (TextView) findViewById(R.id.num_text);
        texttitle = (TextView) findViewById(R.id.num_title);

        numnextbtn =(Button) findViewById(R.id.num_nextbtn);

        backbtn = (ImageView)findViewById(R.id.num_choose_back);

        edit = (EditText)findViewById(R.id.num_edit);

        btn1 = (Button)findViewById(R.id.num_btn1);
        btn2 = (Button)findViewById(R.id.num_btn2);
        btn3 = (Button)findViewById(R.id.num_btn3);
        btn4 = (Button)findViewById(R.id.num_btn4);
        btn5 = (Button)findViewById(R.id.num_btn5);
        btn6 = (Button)findViewById(R.id.num_btn6);
        btn7 = (Button)findViewById(R.id.num_btn7);
        btn8 = (Button)findViewById(R.id.num_btn8);
        btn_clean = (Button)findViewById(R.id.num_btnc);
        btn9 = (Button)findViewById(R.id.num_btn9);
        btn0 = (Button)findViewById(R.id.num_btn0);
        btn_back = (Button)findViewById(R.id.num_btnb);
        findbackbtn =(Button)findViewById(R.id.num_findpasswordback);
        //隐藏找回密码按钮
        findbackbtn.setVisibility(View.GONE);

        userBll = new UserBLL(AppLocker_NumChoose.this);
        userEntity = new UserEN();
        sharedPrefs = new AppLocker_MySharedPerferences(AppLocker_NumChoose.this);

        FirstPassWord = "";
        // The field shows digits as password dots and cannot take focus, so the soft keyboard
        // never opens and entry comes only from the on-screen keys.
        edit.setInputType(InputType.TYPE_NULL);
        //使输入的内容为不可见
        edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edit.setFocusable(false);

        //assign
        numtext.setText(getResources().getString(R.string.AppLocker_NCorPC_txt1));
        texttitle.setText(getResources().getString(R.string.AppLocker_CAxml_passwordset1));
        numnextbtn.setText(getResources().getString(R.string.AppLocker_NCorPC_numbtn));

        //数据下一步按钮
        numnextbtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty field only shows a prompt; no round advances.
                if(edit.getText().toString().equals(""))//无内容
                {
                    //Toast为一个时长显示框，由getResources().getString()查找资源
                    Toast.makeText(AppLocker_NumChoose.this, getResources().getString(R.string.AppLocker_NCorPC_toast1), Toast.LENGTH_SHORT).show();
                }
                else if(FirstPassWord.equals(""))//第一次输入密码
                {
                    // First round: the entry is kept and the field cleared for the confirmation.
                    FirstPassWord = edit.getText().toString();
                    Toast.makeText(AppLocker_NumChoose.this, getResources().getString(R.string.AppLocker_NCorPC_toast2), Toast.LENGTH_SHORT).show();
                    edit.setText("");
                }
                else if(!FirstPassWord.equals(edit.getText().toString()))//与第一次输入密码对比
                {
                    // On a mismatch the first entry is dropped too, so both must be typed again.
                    // Example: 1234 then 1243 resets, while 1234 then 1234 saves.
                    Toast.makeText(AppLocker_NumChoose.this, getResources().getString(R.string.AppLocker_NCorPC_toast3), Toast.LENGTH_SHORT).show();
                    FirstPassWord = "";
                    edit.setText("");
                }
                else if(FirstPassWord.equals(edit.getText().toString()))//两次输入                设置密码
                {
                    // Reached only when the confirmation equals the first entry, since the
                    // branches above cover empty and different input.
                    Toast.makeText(AppLocker_NumChoose.this, getResources().getString(R.string.AppLocker_NCorPC_toast4), Toast.LENGTH_SHORT).show();

                    //保存用户密码设置
                    sharedPrefs.setUNFirstStartSecret();//将 用户是否暗锁程序第一运行 修改为否。
                    sharedPrefs.setIsPicLock(false);//数字解锁
                    userEntity.settype("num");
                    userEntity.setpassword(FirstPassWord);
                    // Stores the user record with type "num" and the password as typed.
                    userBll.insertUser(userEntity);

                    //清空FirstPassWord
                    FirstPassWord = "";

                    //跳到选择加锁的APP界面
                    Intent intent=new Intent(AppLocker_NumChoose.this, AppLocker_AppLockerActivity.class);
                    //如果该Activity已在task中，则将其移到前台
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    AppLocker_NumChoose.this.finish();
                }
            }
        });

        // Once the preferences show that setup has already been done, the back arrow to the type
        // chooser is hidden.
        if(sharedPrefs.IsFirstStartSecret()==false)
        {
            backbtn.setVisibility(View.GONE);
        }
        //返回键
        backbtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //弹出选择类型结面
                Intent intent = new Intent(AppLocker_NumChoose.this, AppLocker_ChooseActivity.class);
                // Leaves for the lock type chooser and finishes this screen, dropping any partial
                // entry.
                startActivity(intent);
                AppLocker_NumChoose.this.finish();
            }
        });

        btn1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the current text and appends the key's digit; the nine other digit keys
                // below work the same way.
                value = edit.getText().toString();
                edit.setText(value + "1");
            }
        });
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                value = edit.getText().toString();
                edit.setText(value + "2");
            }
        });
        btn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                value = edit.getText().toString();
                edit.setText(value + "3");
            }
        });
        btn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                value = edit.getText().toString();
                edit.setText(value + "4");
            }
        });
        btn5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                value = edit.getText().toString();
                edit.setText(value + "5");
            }
        });
        btn6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                value = edit.getText().toString();
                edit.setText(value + "6");
            }
        });
        btn7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                value = edit.getText().toString();
                edit.setText(value + "7");
            }
        });
        btn8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                value = edit.getText().toString();
                edit.setText(value + "8");
            }
        });
        btn9.setOnClickListener(new  OnClickListener() {
            @Override
            public void onClick(View v)
            {
                value = edit.getText().toString();
                edit.setText(value + "9");
            }
        });
        btn0.setOnClickListener(new  OnClickListener() {
            @Override
            public void onClick(View v)
            {
                value = edit.getText().toString();
                edit.setText(value + "0");
            }
        });

        //数字删除按钮
        btn_back.setOnClickListener(new  OnClickListener() {
            @Override
            public void onClick(View v)
            {
                value = edit.getText().toString();
                // Removes the last character; an empty field stays empty.
                if (value.length() > 0)
                {
                    value = value.substring(0, value.length() - 1);
                }
                edit.setText(value);
            }
        });
        //数字清除按钮
        btn_clean.setOnClickListener(new  OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Empties the field but keeps FirstPassWord, so a confirmation round already in
                // progress continues.
                edit.setText("");
            }
        });
    }
}
