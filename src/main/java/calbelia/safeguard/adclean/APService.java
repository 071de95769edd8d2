/*
 * On rooted devices, polls the system notification dump every five seconds on a background thread
 * and acts on each notification according to its package. SuDo runs "dumpsys notification" through
 * the root helper and turns each record into a map of package, hex id and ticker text. The thread
 * compares each poll with the previous one, held in list1. Notifications from packages in the ban
 * table are cancelled through adSettings and logged to the shared-preference intercept record. A
 * new one from a package in the allow table raises a single alert, id 123, that opens
 * Notification_interface. onDestroy clears running to end the loop.
 */
package calbelia.safeguard.adclean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.DoWorkAsRoot.SUDO;
import com.calbelia.CalbeLia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calbelia.safeguard.MASafeGuard;

@SuppressWarnings("deprecation")
public class APService extends Service {
	/**
	 * Read once when the class loads, from the application object's resources rather than this
	 * service's context.
	 */
	static final String BAN_STATE = MASafeGuard.getInstance().getResources().getString(R.string.ms_avm_permission_notallow);
	private String TAG = "ttt";
	private MADoFuncAsSettings adSettings;
	private PackageManager pm;
	private NotificationManager nm;
	private ApInterceptBLL apInterceptBll;
	private BanPkgBLL banPkgBll;
	/**
	 * list1 holds the previous poll and list2 the current one; like the parse fields below, they
	 * are written by the worker thread started in onCreate.
	 */
	private List<String> nameList , nameList2 , banList , banList2;
	private List<Map<String, String>> list , list1 , list2;
	private Map<String, String> map;
	private String part, str, pkgname1, pkgname2, notifId, notifId2, txt1,
			txt2;
	private String lastdate, label, currentPkg, currentPkg2;
	private SimpleDateFormat formatter;
	private Date date;
	private Pattern pattern, pattern2, pattern3;
	private Matcher matcher, matcher2, matcher3;
	private int lineStart, lineEnd, istart, iend;
	/**
	 * Set in onCreate and cleared in onDestroy; a pass already in progress finishes, including its
	 * five-second sleep, before the loop sees the change.
	 */
	private boolean running;
	private MySharedPerferences mshared;
	private int loopCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		running = true;
		pm = getPackageManager();
		adSettings = MADoFuncAsSettings.getInstance(this);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		apInterceptBll = new ApInterceptBLL(APService.this);
		banPkgBll = new BanPkgBLL(APService.this);
		mshared = MySharedPerferences.GetInstance();
		// All notification work needs root, so without it the service starts but does nothing.
		if (mshared.getIsRoot()) {
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					// 获取允许权限应用列表
					nameList = apInterceptBll.queryAllpkgname();
					// 获取禁止权限应用列表
					banList = banPkgBll.queryAllpkgname();

					// Stamps each intercept record entry with the local time of cancellation.
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// 截取包名、通知ID和tickerText的正则表达式
					String regex = "pkg=[^\\s]+", regex2 = "id=[^\\s]+", regex3 = "tickerText=[^\\s]+";
					// Each pattern stops at the first whitespace, so it captures one key=value
					// token; SuDo strips the key prefix afterwards.
					pattern = Pattern.compile(regex);
					pattern2 = Pattern.compile(regex2);
					pattern3 = Pattern.compile(regex3);
					
					// MI机型不做处理
					if (!Build.MODEL.startsWith("MI")) {
						// The initial snapshot is handled at once and also kept as the baseline
						// that the first poll is compared against.
						list1 = SuDo();
						try {
							// 禁止
							for (int i = 0; i < list1.size(); i++) {
								currentPkg = (String) list1.get(i).get(
										"pkgname");
								notifId = (String) list1.get(i).get("notifiID");
								for (int j = 0; j < banList.size(); j++) {
									if (currentPkg.equals(banList.get(j))) {
										// The id is sent with a 0x prefix because SuDo stores it
										// as hex digits, e.g. dumpsys id 291 is stored as "123"
										// and sent as "0x123".
										adSettings
												.interuptNotificationAds(
														currentPkg,
														"0x" + notifId);
										
										// Removing the entry keeps a cancelled notification out of
										// the allow pass below and out of the baseline for the
										// first poll.
										list1.remove(i);
										date = new Date(System
												.currentTimeMillis());
										lastdate = formatter
												.format(date);
										// The visible app name goes into the record; a package
										// that is not installed throws NameNotFoundException,
										// which ends the whole ban pass.
										label = pm
												.getApplicationInfo(
														currentPkg,
														0)
												.loadLabel(pm)
												.toString();
										// Entry layout is package, colon, time, block text, quoted
										// label, message; Ad_Intercept_Record splits at the first
										// colon to get the package back for the icon.
										mshared.setIntercept_record(currentPkg
												+ ":"
												+ lastdate
												+ getResources()
														.getString(
																R.string.ms_ad_notify_block)
												+ "'"
												+ label
												+ "'"
												+ getResources()
														.getString(
																R.string.ms_ad_notify_block_msg));
									}
								}
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						// 允许
						allowed:
						for (int i = 0; i < list1.size(); i++) {
							currentPkg2 = (String) list1.get(i).get(
									"pkgname");
							for (int j = 0; j < nameList.size(); j++) {
								if (currentPkg2.equals(nameList.get(j))) {
									// This object is replaced by the Builder result below, so only
									// the Builder's fields reach the status bar.
									Notification notification = new Notification(
											R.drawable.ic_launcher,
											getResources()
													.getString(
															R.string.ma_ad_mayhava_notifyad_click),
											0);
									Intent intent = new Intent(
											APService.this,
											Notification_interface.class);
									// NEW_TASK is needed because the activity is launched from a
									// service context rather than from an activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// Request code 0 with FLAG_UPDATE_CURRENT reuses one
									// PendingIntent and refreshes its extras; FLAG_IMMUTABLE stops
									// the receiver from altering the intent.
									notification = new Notification.Builder(APService.this)
											.setSmallIcon(R.drawable.ic_launcher)
											.setTicker(getResources().getString(R.string.ma_ad_mayhava_notifyad_click))
											.setContentTitle(
													getResources()
															.getString(
																	R.string.ma_ad_mayhava_notifyad_click))
											.setContentText("")
											.setContentIntent(
													PendingIntent
															.getActivity(
																	APService.this,
																	0,
																	intent,
																	PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
											.build();
									// Auto-cancel removes the alert once tapped, and the fixed id
									// 123 makes each new alert replace the previous one instead of
									// stacking.
									notification.flags |= Notification.FLAG_AUTO_CANCEL;
									nm.notify(123, notification);
									// One notice is enough; the 5-second loop below goes on.
									break allowed;
								}
							}
						}

						// 每隔5秒重新读取一次通知
						while (running) {
							loopCount++;
							// The ban and allow tables are re-read on every pass, so edits made
							// elsewhere in the app take effect within one poll.
							list2 = SuDo();
							banList2 = banPkgBll.queryAllpkgname();
							nameList2 = apInterceptBll.queryAllpkgname();
							try {
								for (int i = 0; i < list2.size(); i++) {
									// contains uses HashMap equality, so a notification counts as
									// new unless a map with the same package, id and text was in
									// the previous snapshot.
									if (!list1.contains(list2.get(i))) {
										// 新出现的通知
										pkgname2 = (String) list2.get(i)
												.get("pkgname");
										notifId2 = (String) list2.get(i).get(
												"notifiID");
										txt2 = (String) list2.get(i).get("text");
										// 判断是禁止还是允许
										if (banList2.contains(pkgname2)) {
											adSettings.interuptNotificationAds(
													pkgname2, "0x" + notifId2);
											list2.remove(i);
											// Decrementing i after the removal stops the next
											// entry, which shifts into index i, from being
											// skipped.
											i--;
											date = new Date(System
													.currentTimeMillis());
											lastdate = formatter
													.format(date);
											label = pm
													.getApplicationInfo(pkgname2,
															0).loadLabel(pm)
													.toString();
											mshared.setIntercept_record(pkgname2
													+ ":"
													+ lastdate
													+ getResources()
															.getString(
																	R.string.ms_ad_notify_block)
													+ "'"
													+ label
													+ "'"
													+ getResources()
															.getString(
																	R.string.ms_ad_notify_block_msg));
										} else if (nameList2.contains(pkgname2)) {
											Notification notification = new Notification(
													R.drawable.ic_launcher,
													getResources()
															.getString(
																	R.string.ma_ad_mayhava_notifyad_click),
													0);
											Intent intent = new Intent(
													APService.this,
													Notification_interface.class);
											intent
													.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											notification = new Notification.Builder(APService.this)
													.setSmallIcon(R.drawable.ic_launcher)
													.setTicker(getResources().getString(R.string.ma_ad_mayhava_notifyad_click))
													.setContentTitle(getResources()
															.getString(
																	R.string.ma_ad_mayhava_notifyad_click))
													.setContentText("").setContentIntent(PendingIntent
															.getActivity(
																	APService.this,
																	0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
													.build();
											notification.flags |= Notification.FLAG_AUTO_CANCEL;
											nm.notify(123, notification);
										}
									} else {
										// 已存在的通知，且PKG在禁止列表中
										pkgname2 = (String) list2.get(i)
												.get("pkgname");
										notifId2 = (String) list2.get(i).get(
												"notifiID");
										txt2 = (String) list2.get(i).get("text");
										if (banList2.contains(pkgname2)) {
											adSettings.interuptNotificationAds(
													pkgname2, "0x" + notifId2);
											list2.remove(i);
											i--;
											date = new Date(System
													.currentTimeMillis());
											lastdate = formatter
													.format(date);
											label = pm
													.getApplicationInfo(pkgname2,
															0).loadLabel(pm)
													.toString();
											mshared.setIntercept_record(pkgname2
													+ ":"
													+ lastdate
													+ getResources()
															.getString(
																	R.string.ms_ad_notify_block)
													+ "'"
													+ label
													+ "'"
													+ getResources()
															.getString(
																	R.string.ms_ad_notify_block_msg));
										}
									}

								}
								// The current snapshot, minus cancelled entries, becomes the
								// baseline for the next pass.
								list1 = list2;
								// The sleep sits inside the try, so an exception in a pass skips
								// it and the next poll starts at once.
								Thread.sleep(5000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			th.start();
		}
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// Asks the system to recreate the service after it is killed and redeliver the last
		// intent, which reruns onCreate and restarts polling.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
	}

	/**
	 * Returns a new list with one map per notification record, built from consecutive lines: a
	 * NotificationRecord line supplies pkgname and notifiID, and the following tickerText line
	 * supplies txt and closes the map. Equal maps are added once, and an empty dump yields an
	 * empty list.
	 */
	public List<Map<String, String>> SuDo() {
		// 执行shell命令，读取所有通知
		SUDO.getInstance().sudo("dumpsys notification");
		str = SUDO.getInstance().getSudoResult();
		list = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		// 每行的起始点
		lineEnd = 0;
		lineStart = 0;

		if (!str.equals("")) {
			// indexOf returns -1 once no newline follows, which ends the loop, so text after the
			// last newline is not parsed.
			while (lineStart < (lineEnd = str.indexOf("\n", lineStart + 1))) {
				// Lets the first line begin at index 0, since the substring below starts one past
				// lineStart.
				if (lineStart == 0)
					lineStart = -1;
				part = str.substring(lineStart + 1, lineEnd).trim();
				lineStart = lineEnd;

				// 正则匹配
				matcher = pattern.matcher(part);
				matcher2 = pattern2.matcher(part);
				matcher3 = pattern3.matcher(part);
				// Lines are trimmed before the prefix test, so indentation in the dump does not
				// matter; any other line is ignored.
				if (part.startsWith("NotificationRecord")) {

					if ((matcher.find() == true))
						map.put("pkgname", matcher.group().substring(4));
					else
						map.put("pkgname", "");

					if ((matcher2.find() == true))
						// Android 15 prints the id in decimal; it is kept as hex digits, as "0x" + id is read
						map.put("notifiID", Integer.toHexString(Integer.parseInt(matcher2.group().substring(3))));
					else
						map.put("notifiID", "");

				} else if (part.startsWith("tickerText")) {

					if ((matcher3.find()) == true) {
						// substring(11) drops the "tickerText=" prefix.
						map.put("txt", matcher3.group().substring(11));
						// A fresh map is started after every tickerText line, whether or not the
						// finished one was a duplicate, so fields never carry over to the next
						// record.
						if (!list.contains(map)) {
							list.add(map);
							map = new HashMap<String, String>();
						} else {
							map = new HashMap<String, String>();
						}
					} else {
						// With no ticker token the record is still kept, with an empty txt.
						map.put("txt", "");
						if (!list.contains(map)) {
							list.add(map);
							map = new HashMap<String, String>();
						} else {
							map = new HashMap<String, String>();
						}
					}
				}
			}

		}
		return list;
	}
}
