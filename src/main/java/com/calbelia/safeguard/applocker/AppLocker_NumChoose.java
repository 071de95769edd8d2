/*
 * Lets the user set a numeric password with an on-screen keypad that writes into a masked,
 * non-focusable field. The next button works as a two-step check held in FirstPassWord: the first
 * press stores the entry and clears the field, and the second compares. A match saves a user of
 * type num, switches the shared settings to number lock and opens AppLocker_AppLockerActivity. A
 * mismatch clears both entries, so the user starts over.
 */
package com.calbelia.safeguard.applocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

public class AppLocker_NumChoose extends Activity {
	
	private TextView numtext ,texttitle;
	private Button numnextbtn ,findbackbtn;
	private Button btn0 ,btn1, btn2 ,btn3 ,btn4 ,btn5 ,btn6 ,btn7 , btn8 ,btn9;
	private Button btn_clean ,btn_back;
	private EditText edit;
	
	private String FirstPassWord;
	private String value = "";
	private AppLocker_MySharedPerferences mshared;
	
	private UserBLL ubll;
	private UserEN  userEntity;	
	private ImageView backbtn;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.applocker_number_choose);
		
		numtext=(TextView)findViewById(R.id.num_text);
		texttitle=(TextView)findViewById(R.id.num_title);
		numnextbtn=(Button)findViewById(R.id.num_nextbtn);
		backbtn=(ImageView)findViewById(R.id.num_choose_back);
		
		edit=(EditText)findViewById(R.id.num_edit);
		btn1=(Button)findViewById(R.id.num_btn1);
		btn2=(Button)findViewById(R.id.num_btn2);
		btn3=(Button)findViewById(R.id.num_btn3);
		btn4=(Button)findViewById(R.id.num_btn4);
		btn5=(Button)findViewById(R.id.num_btn5);
		btn6=(Button)findViewById(R.id.num_btn6);
		btn7=(Button)findViewById(R.id.num_btn7);
		btn8=(Button)findViewById(R.id.num_btn8);
		btn_clean=(Button)findViewById(R.id.num_btnc);
		btn9=(Button)findViewById(R.id.num_btn9);
		btn0=(Button)findViewById(R.id.num_btn0);
		btn_back=(Button)findViewById(R.id.num_btnb);
		findbackbtn=(Button)findViewById(R.id.num_findpasswordback);
		findbackbtn.setVisibility(View.GONE);
		
		ubll=new UserBLL(this);
		userEntity=new UserEN();
		mshared=new AppLocker_MySharedPerferences(this);
		
		FirstPassWord="";
		// The second setInputType replaces the first, leaving a masked password field, and with
		// focus disabled the text comes from the keypad buttons below.
		edit.setInputType(InputType.TYPE_NULL);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edit.setFocusable(false);
		numtext.setText(getResources().getString(R.string.AppLocker_NCorPC_txt1));
		texttitle.setText(getResources().getString(R.string.AppLocker_CAxml_passwordset1));
		numnextbtn.setText(getResources().getString(R.string.AppLocker_NCorPC_numbtn));
		
		numnextbtn.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// On an empty field only a toast is shown, and FirstPassWord is left unchanged.
				if(edit.getText().toString().equals("")){       //没输入密码
					Toast.makeText(AppLocker_NumChoose.this, getResources().getString(R.string.AppLocker_NCorPC_toast1), Toast.LENGTH_SHORT).show();
				}
				else if(FirstPassWord.equals("")){
					FirstPassWord=edit.getText().toString();
					Toast.makeText(AppLocker_NumChoose.this, getResources().getString(R.string.AppLocker_NCorPC_toast2), Toast.LENGTH_SHORT).show();
					edit.setText("");
					}
				else if(!FirstPassWord.equals(edit.getText().toString())){  //两次密码不一致
					// Confirming 1243 after 1234 differs, so the stored first entry and the field
					// are both reset and the password must be entered twice again.
					Toast.makeText(AppLocker_NumChoose.this, getResources().getString(R.string.AppLocker_NCorPC_toast3), Toast.LENGTH_SHORT).show();
					FirstPassWord="";
					edit.setText("");
				    }
				else if(FirstPassWord.equals(edit.getText().toString())){
					
					// Only a matching confirmation reaches here; the password is stored through
					// UserBLL, and FirstPassWord is reset before the activity finishes.
					Toast.makeText(AppLocker_NumChoose.this, getResources().getString(R.string.AppLocker_NCorPC_toast4), Toast.LENGTH_SHORT).show();
					mshared.setUNFirstStartSecret();   //未开启安全保护
					mshared.setIsPicLock(false);  //设置为数字锁
					userEntity.settype("num");
					userEntity.setpassword(FirstPassWord);
					ubll.insertUser(userEntity);
					FirstPassWord="";
					
					Intent intent = new Intent(AppLocker_NumChoose.this, AppLocker_AppLockerActivity.class);
					// REORDER_TO_FRONT brings an existing AppLocker_AppLockerActivity forward
					// instead of starting a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    startActivity(intent);
					finish();
				}
				
			}
		});
		
		// When IsFirstStartSecret returns false, the back arrow to AppLocker_ChooseActivity is
		// hidden.
		if (mshared.IsFirstStartSecret()==false)       //设置密码向导
		{
			backbtn.setVisibility(View.GONE);
		}
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent =new Intent(AppLocker_NumChoose.this,AppLocker_ChooseActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// Each digit button reads the current text and writes it back with its digit appended, so
		// "12" plus 3 gives "123"; value is only scratch space shared by these handlers.
		btn1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				value = edit.getText().toString();
				edit.setText(value + "1");
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				value = edit.getText().toString();
				edit.setText(value + "2");				
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				value = edit.getText().toString();
				edit.setText(value + "3");							
			}
		});
		
		btn4.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				value = edit.getText().toString();
				edit.setText(value + "4");							
			}
		});
		
		btn5.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				value = edit.getText().toString();
				edit.setText(value + "5");							
			}
		});
		
		btn6.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				value = edit.getText().toString();
				edit.setText(value + "6");							
				}
			});
		
		btn7.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				value = edit.getText().toString();
				edit.setText(value + "7");							
			}
		});
		
		
		btn8.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				value = edit.getText().toString();
				edit.setText(value + "8");							
			}
		});
		
		btn9.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				value = edit.getText().toString();
				edit.setText(value + "9");							
			}
		});
		
		btn0.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				value = edit.getText().toString();
				edit.setText(value + "0");							
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				value = edit.getText().toString();
				
				// Backspace drops the last character, and on an empty field the length check
				// leaves it empty instead of calling substring with -1.
				if(value.length() > 0) {
					value = value.substring(0, value.length() - 1);
				}
				
				edit.setText(value);	
									
			}	
		});
		
		btn_clean.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Clear empties only the field; a first entry already stored in FirstPassWord is
				// kept.
				edit.setText("");							
			}
		});
	}
	
	
}
