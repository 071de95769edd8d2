/*
 * Shows a numeric keypad lock screen for the app named by the "pkname" intent extra, with that
 * app's icon and label shown above the keypad. Digit, delete and clear buttons edit a masked,
 * non-focusable EditText. The confirm button compares the entry with the stored password of type
 * "num" fetched through UserBLL. On a match it sets a preference flag, stores the package in
 * AppLocker_NewService.pkgname and closes. The cancel button and the Back key both kill the locked
 * app through AppLocker_NewService, overwrite that same static field with a fixed string and
 * close.
 */
package calbelia.safeguard.applocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

public class AppLocker_NumLockInterface extends Activity {
	private EditText edit;
	private Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn0,btn_back,nextbtn,backbtn,btn_clean;
	private String pkname,value="",clname,label;
	private TextView text;
	private Drawable icon;
	private ImageView img;
	private PackageManager pm;
	private Context con;
	private AppLocker_MySharedPerferences mshar;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.applocker_numlockinterface);
			
			con = this;
			Intent intent = getIntent();          
			final Bundle bundle = intent.getExtras();
			// The launching intent must carry extras; if it has none, getExtras returns null and
			// this line throws before any view is built.
			pkname=bundle.getString("pkname");
			clname=bundle.getString("classname");
			pm = this.getPackageManager();
			mshar=new AppLocker_MySharedPerferences(con);
			
			// If the package is not installed, icon and label stay null: the prompt then shows
			// "null" through string concatenation, and the image gets no background drawable.
			try {
				icon= pm.getApplicationIcon(pkname);
				label=pm.getApplicationInfo(pkname, 0).loadLabel(pm).toString();//获得包名对应的标签 
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			
			text=(TextView)findViewById(R.id.numlock_text);
			btn1= (Button)findViewById(R.id.numlock_btn1);
			btn2= (Button)findViewById(R.id.numlock_btn2);
			btn3= (Button)findViewById(R.id.numlock_btn3);
			btn4= (Button)findViewById(R.id.numlock_btn4);
			btn5= (Button)findViewById(R.id.numlock_btn5);
			btn6= (Button)findViewById(R.id.numlock_btn6);
			btn7= (Button)findViewById(R.id.numlock_btn7);
			btn8= (Button)findViewById(R.id.numlock_btn8);
			btn_clean=(Button)findViewById(R.id.numlock_btnc);
			btn9= (Button)findViewById(R.id.numlock_btn9);
			btn0= (Button)findViewById(R.id.numlock_btn0);
			btn_back=(Button)findViewById(R.id.numlock_btnb);
			
			nextbtn=(Button)findViewById(R.id.numlock_nextbtn);
			backbtn=(Button)findViewById(R.id.numlock_backbtn);
			
			
			
						
			edit = (EditText)findViewById(R.id.numlock_edit);
			edit.setInputType(InputType.TYPE_NULL);
			// This call replaces the TYPE_NULL set just before, so the entry is masked as a
			// password; making the field non-focusable means its text only changes through the
			// keypad buttons below.
			edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit.setFocusable(false);
			// The label is placed into the HTML unescaped; the prompt says the app has been locked
			// and asks for the password.
			String str = "'<b><font color=yellow><big>"+ label +"</big></font></b>'已被"+
					"锁定<br>请输入密码解锁<b><big> </big></b><br>" ;

			text.setText(Html.fromHtml(str));
			
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Each digit handler rereads the field and appends its own digit, so "12"
					// becomes "123" on button 3. The value field is only scratch space shared by
					// these handlers.
					value=edit.getText().toString();
					
					edit.setText(value+"1");
					
				}
	    	});
	        
	        btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					value=edit.getText().toString();
					
					edit.setText(value+"2");
					
				}
	    	});
	        
	        btn3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					value=edit.getText().toString();
					
					edit.setText(value+"3");
					
				}
	    	});
	        
	        btn4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					value=edit.getText().toString();
					
					edit.setText(value+"4");
					
				}
	    	});
	        
	        btn5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					value=edit.getText().toString();
					
					edit.setText(value+"5");
					
				}
	    	});
	        
	        btn6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					value=edit.getText().toString();
					
					edit.setText(value+"6");
					
				}
	    	});
	        
	        btn7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					value=edit.getText().toString();
					
					edit.setText(value+"7");
					
				}
	    	});
	        
	        btn8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					value=edit.getText().toString();
					
					edit.setText(value+"8");
					
				}
	    	});
	        
	        btn9.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					value=edit.getText().toString();
					
					edit.setText(value+"9");
					
				}
	    	});
	        
	        btn0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					value=edit.getText().toString();
					
					edit.setText(value+"0");
					
				}
	    	});
	        
	        btn_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					value=edit.getText().toString();
					// Removes the last character, so "123" becomes "12"; on an empty entry nothing
					// is cut and the field is simply set to "" again.
					if(value.length()>0)
					value=value.substring(0, value.length()-1);
					edit.setText(value);
				}
	    	});
	        btn_clean.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only the field is cleared; value is not reset, which is harmless because
					// every key handler rereads the field first.
					edit.setText("");
					
				}
	    	});
	        
	        img=(ImageView)findViewById(R.id.numlock_img);	        
	        img.setBackgroundDrawable(icon);
	        
	        
	        //nextbtn 确定密码
	        nextbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The stored password is looked up on every tap by passing a UserEN of type
					// "num" to queryByType and reading "password" from the returned map.
					String epass=edit.getText().toString();
			    	UserEN ue = new UserEN();
					UserBLL ub =new UserBLL(con);
					ue.settype("num");
					String password = (String) ub.queryByType(ue).get("password");
					// Exact string equality, so leading zeros matter: "0123" does not match "123".
					if(password.equals(epass))
					{
						
						// On success the flag is set through setbool, and the unlocked package is
						// recorded in the service's static pkgname before the screen closes.
						mshar.setbool(true);						
						AppLocker_NewService.pkgname = pkname;						
						finish();						
					}
					else
					{
						// A wrong entry only shows a toast; the typed digits stay in the field for
						// deleting or clearing.
						Toast.makeText(con, getResources().getString(R.string.AppLocker_LOGIN_toast5), Toast.LENGTH_SHORT).show();
					}
				}
	    	});
	        
	        
	        backbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancelling kills the locked app first, then overwrites the service's pkgname
					// with a fixed string and closes the lock screen.
					killAppInMem(pkname);
					AppLocker_NewService.pkgname = "com.Calbelia.AppLocker";
					finish();
				}
	    	});
	        
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret ;    	
    	// Only the first Back press is handled, since repeats have a count above 0; it is handled
    	// here instead of being passed to super, so the default Back behaviour is skipped.
    	if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {			//监听按下事件
			killAppInMem(pkname);
			AppLocker_NewService.pkgname = "com.calbelia.usl";
			finish();
			ret=false;
		}
        else
        	ret = super.onKeyDown(keyCode, event);
        return ret;
	}
    
    /**
     * Both the cancel button and the Back key go through this one wrapper around the service's
     * static killAppInMem.
     */
    public void killAppInMem(String appPkgName)
    {   	
    	AppLocker_NewService.killAppInMem(appPkgName);    	
    }
	
	
}
