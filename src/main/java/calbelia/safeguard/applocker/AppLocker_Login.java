/*
 * Shows the unlock screen for the app locker, using the pattern or the number layout depending on
 * the stored lock type, and jumps to the lock chooser on first start. In number mode, an on-screen
 * keypad builds the entry, which is checked against the stored "num" record; a match opens
 * AppLocker_AppLockerActivity. In pattern mode, a lockout wait time stored in preferences is kept
 * ticking by a polling thread and a CountDownTimer. Both post message codes to a main-thread
 * Handler that redraws the notice text. Both layouts offer recovery through two stored security
 * questions, which clears the lockout and opens the chooser.
 */
package calbelia.safeguard.applocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.util.HashMap;
import java.util.Map;

public class AppLocker_Login extends Activity {

	private boolean IsPicLock, IsFirst;
	private Button nextbtn, numnextbtn, findbackbtn, btn0, btn1, btn2, btn3,
			btn4, btn5, btn6, btn7, btn8, btn9, btn_back, btn_clean,
			dialog3btn;
	private ImageView backbtn;
	private EditText edit, dialog3edit1, dialog3edit2;
	private AppLocker_MySharedPerferences mshared;
	private TextView pictext, texttitle, nitifytext, numtext, numtexttitle,
			dialog3text1, dialog3text2;
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there and the background wait
	 * thread can update views just by sending message codes.
	 */
	private Handler handle;
	/**
	 * Last wait time the polling thread read from preferences; it starts empty, so the first loop
	 * pass always records a value and sleeps before comparing.
	 */
	private String time = "";
	private String value;
	private Map<String, String> map1, map2;
	private UserBLL ubll;
	private UserEN ue;
	private Dialog dialog3;
	private View dialogview3;

	/**
	 * ask1str and ask2str hold the stored security records as question#answer: the text before the
	 * first # is shown, and the text after it is the expected answer.
	 */
	private String password, ask1str, ask2str, str;
	/**
	 * Keeps the wait-polling loop running; it is set false once the loop has either reset the
	 * attempts or handed off to StartWait.
	 */
	private boolean resetbool = true;
	/**
	 * Remaining wait in milliseconds, written by the polling thread just before it sends 10014, so
	 * StartWait reads it on the main thread.
	 */
	private int handtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent locker_intent = new Intent(AppLocker_Login.this, AppLocker_NewService.class);
		startService(locker_intent);
		ubll = new UserBLL(this);
		ue = new UserEN();
		// 忘记密码
		dialog3 = new Dialog(this, R.style.dialog);
		dialogview3 = LayoutInflater.from(this).inflate(
				R.layout.applocker_diallog3, null);
		dialog3.setContentView(dialogview3);
		dialog3text1 = (TextView) dialogview3.findViewById(R.id.dialog3_text1);
		dialog3text2 = (TextView) dialogview3.findViewById(R.id.dialog3_text2);
		dialog3edit1 = (EditText) dialogview3.findViewById(R.id.dialog3_etext1);
		dialog3edit2 = (EditText) dialogview3.findViewById(R.id.dialog3_etext2);
		dialog3btn = (Button) dialogview3.findViewById(R.id.dialog3_btn);
		dialog3btn
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both answers must match exactly, compared against everything after the
						// first # of each record; a wrong answer keeps the dialog open and only
						// shows a toast.
						if (dialog3edit1.getText().toString().equals(ask1str.substring(ask1str.indexOf("#") + 1))
								&& dialog3edit2.getText().toString().equals(ask2str.substring(ask2str.indexOf("#") + 1))) {
							Toast.makeText(AppLocker_Login.this,getResources().getString(R.string.AppLocker_LOGIN_toast1),Toast.LENGTH_SHORT).show();
							// Marking the wait as not running stops any live CountDownTimer from
							// writing further times, and clearing the time plus restoring five
							// attempts ends the lockout before the user sets a new lock.
							mshared.setIsWaittingRun(false);
							mshared.CleanWaittingTime();
							mshared.setTestCount(5);
							dialog3.dismiss();
							Intent intent6 = new Intent(AppLocker_Login.this,
									AppLocker_ChooseActivity.class);
							startActivity(intent6);
							finish();

						} else {
							Toast.makeText(AppLocker_Login.this,
									getResources().getString(R.string.AppLocker_LOGIN_toast2), 0)
									.show();
						}
					}
				});
		// The dialog listener above reads mshared, but it can only be clicked after onCreate
		// returns, by which time this assignment has run.
		mshared = new AppLocker_MySharedPerferences(this);

		mshared.setIsLogin(true);
		IsFirst = mshared.IsFirstStartSecret();
		// The codes map to the attempt text (10012), the wait text (10013) and starting the local
		// countdown (10014); any other code is ignored.
		handle = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10012:
					ResetTextR();
					break;
				case 10013:
					ResetTextW();
					break;
				case 10014:
					StartWait(handtime);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		if (IsFirst) {
			// Posting with zero delay defers the jump to the chooser until onCreate finishes, so
			// the rest of this method still runs and builds the layout first.
			handle.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(AppLocker_Login.this, AppLocker_ChooseActivity.class);
					startActivity(intent);
					finish();
				}
			}, 0);
		}
		IsPicLock = mshared.getIsPicLock();
		if (IsPicLock) {
			mshared.setPicSetting(false);
			setContentView(R.layout.applocker_pic_choose);
			pictext = (TextView) findViewById(R.id.pic_text);
			texttitle = (TextView) findViewById(R.id.pic_title);
			nextbtn = (Button) findViewById(R.id.pic_nextbtn);
			backbtn = (ImageView) findViewById(R.id.pic_choose_back);
			nitifytext = (TextView) findViewById(R.id.pic_notify);
			findbackbtn = (Button) findViewById(R.id.pic_findpasswordback);
			pictext.setText(getResources().getString(R.string.AppLocker_LOGIN_txt1));
			texttitle.setText(getResources().getString(R.string.AppLocker_LOGIN_title));
			nextbtn.setVisibility(View.GONE);
			
			findbackbtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both the ask1 and ask2 records must come back non-empty before the recovery
					// dialog opens; otherwise a toast is shown. Each question shown is the text
					// before the first #.
					map1 = new HashMap<String, String>();
					map2 = new HashMap<String, String>();
					ue.settype("ask1");
					map1 = ubll.queryByType(ue);
					ue.settype("ask2");
					map2 = ubll.queryByType(ue);
					if (map1.size() != 0 && map2.size() != 0) {
						ask1str = map1.get("password");
						ask2str = map2.get("password");
						dialog3text1.setText(ask1str.substring(0,
								ask1str.indexOf("#")));
						dialog3text2.setText(ask2str.substring(0,
								ask2str.indexOf("#")));
						dialog3.show();
					} else {
						Toast.makeText(
								AppLocker_Login.this,
								getResources().getString(R.string.AppLocker_LOGIN_toast3),
								0).show();
					}
				}
			});
			// While a wait time is stored, a worker thread polls it instead of showing the attempt
			// count.
			if (mshared.IsWaitting()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (mshared.IsWaitting() && resetbool == true) {
							// "0:1" is the last value a running countdown writes (one second left,
							// in StartWait's minutes:seconds format), so seeing it ends the wait:
							// attempts go back to five and the attempt text is shown.
							if (mshared.getWaittingTime().equals("0:1")) {
								mshared.setTestCount(5);
								mshared.CleanWaittingTime();
								resetbool = false;
								handle.sendEmptyMessage(10012);
							} else {
								// If the stored time equals the one read a second ago, this screen
								// converts it to milliseconds and starts its own timer; for "2:30"
								// that is 2*60000 + 30*1000 = 150000.
								if (time.equals(mshared.getWaittingTime())) {
									handtime = Integer.valueOf(time.substring(
											0, time.indexOf(":")))
											* 60000
											+ Integer.valueOf(time
													.substring(time
															.indexOf(":") + 1)) * 1000;
									resetbool = false;
									handle.sendEmptyMessage(10014);
								} else {
									// The time is still changing, so it is remembered and shown,
									// and checked again after one second.
									time = mshared.getWaittingTime();
									handle.sendEmptyMessage(10013);
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}).start();
			} else {
				// With no lockout, the notice shows how many attempts remain, in bold green large
				// text.
				str = getResources().getString(R.string.AppLocker_LOGIN_pictxt1)
						+ " <b><font color=green><big>"
						+ mshared.getTestCount() + "</big></font></b>";
				nitifytext.setText(Html.fromHtml(str));
			}
		} else {
			setContentView(R.layout.applocker_number_choose);
			numtext = (TextView) findViewById(R.id.num_text);
			numtexttitle = (TextView) findViewById(R.id.num_title);
			numnextbtn = (Button) findViewById(R.id.num_nextbtn);
			backbtn = (ImageView) findViewById(R.id.num_choose_back);
			btn1 = (Button) findViewById(R.id.num_btn1);
			btn2 = (Button) findViewById(R.id.num_btn2);
			btn3 = (Button) findViewById(R.id.num_btn3);
			btn4 = (Button) findViewById(R.id.num_btn4);
			btn5 = (Button) findViewById(R.id.num_btn5);
			btn6 = (Button) findViewById(R.id.num_btn6);
			btn7 = (Button) findViewById(R.id.num_btn7);
			btn8 = (Button) findViewById(R.id.num_btn8);
			btn_clean = (Button) findViewById(R.id.num_btnc);
			btn9 = (Button) findViewById(R.id.num_btn9);
			btn0 = (Button) findViewById(R.id.num_btn0);
			btn_back = (Button) findViewById(R.id.num_btnb);
			findbackbtn = (Button) findViewById(R.id.num_findpasswordback);
			edit = (EditText) findViewById(R.id.num_edit);
			edit.setInputType(InputType.TYPE_NULL); // 关键
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 设置为密码，可不设
			edit.setFocusable(false);// 让 EditText 失去焦点,失去焦点后，在点软键盘就不会输入了
			findbackbtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same recovery lookup as in the pattern layout: both question records must
					// exist, and only the part before # is displayed.
					map1 = new HashMap<String, String>();
					map2 = new HashMap<String, String>();
					ue.settype("ask1");
					map1 = ubll.queryByType(ue);
					ue.settype("ask2");
					map2 = ubll.queryByType(ue);
					if (map1.size() != 0 && map2.size() != 0) {
						ask1str = map1.get("password");
						ask2str = map2.get("password");
						dialog3text1.setText(ask1str.substring(0,
								ask1str.indexOf("#")));
						dialog3text2.setText(ask2str.substring(0,
								ask2str.indexOf("#")));
						dialog3.show();
					} else {
						Toast.makeText(
								AppLocker_Login.this,
								getResources().getString(R.string.AppLocker_LOGIN_toast3),
								0).show();
					}
				}
			});
			numtext.setText(getResources().getString(R.string.AppLocker_LOGIN_txt1));
			numtexttitle.setText(getResources().getString(R.string.AppLocker_LOGIN_title));
			numnextbtn.setText(getResources().getString(R.string.AppLocker_LOGIN_numbtn));
			// Each digit key appends its digit to the current entry, e.g. "12" followed by key 3
			// gives "123".
			btn1.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					value = edit.getText().toString();
					edit.setText(value + "1");
				}
			});
			btn2.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					value = edit.getText().toString();
					edit.setText(value + "2");
				}
			});
			btn3.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					value = edit.getText().toString();
					edit.setText(value + "3");
				}
			});
			btn4.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					value = edit.getText().toString();
					edit.setText(value + "4");
				}
			});
			btn5.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					value = edit.getText().toString();
					edit.setText(value + "5");
				}
			});
			btn6.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					value = edit.getText().toString();
					edit.setText(value + "6");
				}
			});
			btn7.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					value = edit.getText().toString();
					edit.setText(value + "7");
				}
			});
			btn8.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					value = edit.getText().toString();
					edit.setText(value + "8");
				}
			});
			btn9.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					value = edit.getText().toString();
					edit.setText(value + "9");
				}
			});
			btn0.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					value = edit.getText().toString();
					edit.setText(value + "0");
				}
			});
			btn_back.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// Removes the last character; on an empty entry it just sets the empty text
					// again.
					value = edit.getText().toString();
					if (value.length() > 0) {
						value = value.substring(0, value.length() - 1);
					}
					edit.setText(value);
				}
			});
			btn_clean.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					edit.setText("");
				}
			});

			numnextbtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ue.settype("num");
					// The stored numeric password is read fresh on each tap; a wrong entry clears
					// the field so the next try starts empty.
					password = ubll.queryByType(ue).get("password");
					if (edit.getText().toString().equals(password)) {
						Toast.makeText(
								AppLocker_Login.this,
								getResources().getString(R.string.AppLocker_LOGIN_toast4),
								0).show();
						Intent intent = new Intent(AppLocker_Login.this,
								AppLocker_AppLockerActivity.class);
						startActivity(intent);
						finish();
					} else {
						edit.setText("");
						Toast.makeText(AppLocker_Login.this,
								getResources().getString(R.string.AppLocker_LOGIN_toast5), 0)
								.show();
					}

				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLocker_piclockview p = new AppLocker_piclockview(this);
		p.bitmapRecycle();
	}

	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void onBtnBack(View view) {
		this.finish();
	}

	/**
	 * Shows the remaining attempt count from preferences, styled through Html.fromHtml; it reaches
	 * the main thread as message 10012.
	 */
	public void ResetTextR() {
		str = getResources().getString(R.string.AppLocker_LOGIN_pictxt1)
				+ " <b><font color=green><big>"
				+ mshared.getTestCount() + "</big></font></b>";
		nitifytext.setText(Html.fromHtml(str));
	}

	/**
	 * Same styling as ResetTextR, but shows the stored minutes:seconds wait time; it is triggered
	 * as 10013 once per second while waiting.
	 */
	public void ResetTextW() {
		str = getResources().getString(R.string.AppLocker_LOGIN_pictxt2)
				+ " <b><font color=green><big>"
				+ mshared.getWaittingTime() + "</big></font></b>";
		nitifytext.setText(Html.fromHtml(str));
	}

	public void StartWait(int t) {
		// Shows the current time at once rather than after the first tick.
		handle.sendEmptyMessage(10013);
		new CountDownTimer(t, 1000) {
			public void onTick(long millisUntilFinished) {
				// Each tick stores the remaining time as minutes:seconds without zero padding,
				// e.g. 150000 ms gives "2:30" and 61000 ms gives "1:1". Writing stops once
				// IsWaittingRun is false, as after a successful recovery.
				if (mshared.IsWaittingRun() == true) {
					mshared.setWaittingTime(millisUntilFinished / 1000 / 60
							+ ":" + (millisUntilFinished / 1000) % 60);
					handle.sendEmptyMessage(10013);
				}
			}

			public void onFinish() {
				// onFinish runs whether or not ticks were writing; it restores five attempts,
				// clears the wait and shows the attempt text.
				mshared.setTestCount(5);
				mshared.CleanWaittingTime();
				handle.sendEmptyMessage(10012);
			}
		}.start();
	}

}
