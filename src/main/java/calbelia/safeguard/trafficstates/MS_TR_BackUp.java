package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import calbelia.safeguard.common.FileUtils;

/**
 * 手机备份：把联系人（姓名、号码）和短信备份到SD卡上的一个文件，或从该文件恢复。
 * 恢复时跳过手机里已有的号码和已有的短信（同号码同时间）。备份、恢复在后台进行，期间显示等待对话框。
 */
public class MS_TR_BackUp extends Activity implements View.OnClickListener {
	private static final String BACKUP_DIR = "CalbeLia";
	private static final String BACKUP_FILE = BACKUP_DIR + "/MAphonebackup.json";
	private static final Uri SMS_URI = Uri.parse("content://sms");
	private static final String[] SMS_COLUMNS = { "address", "body", "date", "type", "read" };

	private MS_TR_BackUp me;
	private ImageView back;
	private Button backupBtn;
	private Button restoreBtn;
	private TextView infoTv;
	private MS_TR_BackDialog backDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_tr_backup);
		me = this;
		back = (ImageView) findViewById(R.id.ms_tr_backup_back);
		backupBtn = (Button) findViewById(R.id.ms_tr_backup_btn_backup);
		restoreBtn = (Button) findViewById(R.id.ms_tr_backup_btn_restore);
		infoTv = (TextView) findViewById(R.id.ms_tr_backup_info);
		back.setOnClickListener(this);
		backupBtn.setOnClickListener(this);
		restoreBtn.setOnClickListener(this);
		showBackupInfo();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == backupBtn) {
			new BackupTask(true).execute();
		} else if (v == restoreBtn) {
			if (backupFile().exists()) {
				new BackupTask(false).execute();
			} else {
				Toast.makeText(me, R.string.ms_tr_backup_none, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private File backupFile() {
		return new File(new FileUtils().getSDPATH() + BACKUP_FILE);
	}

	private void showBackupInfo() {
		File file = backupFile();
		if (file.exists()) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified()));
			infoTv.setText(getString(R.string.ms_tr_backup_last, time));
		} else {
			infoTv.setText(R.string.ms_tr_backup_none);
		}
	}

	private class BackupTask extends UIDoAsyncTaskOnBackground {
		private final boolean isBackup;

		BackupTask(boolean isBackup) {
			this.isBackup = isBackup;
		}

		@Override
		public void doBeforeTask() {
			backDialog = MS_TR_BackDialog.GetInstance(me);
			backDialog.setKeyListener();
			backDialog.StartLoanding();
		}

		// 返回 {联系人数, 短信数}；出错时返回null
		@Override
		public Object doTask(Object... params) {
			try {
				return isBackup ? backup() : restore();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void doProgressUpdate(Object... values) {
		}

		@Override
		public void doAfterTask(Object result) {
			backDialog.StopLoanding();
			if (result == null) {
				Toast.makeText(me, R.string.ms_tr_backup_failed, Toast.LENGTH_LONG).show();
			} else {
				int[] counts = (int[]) result;
				Toast.makeText(me, getString(isBackup ? R.string.ms_tr_backup_done
						: R.string.ms_tr_backup_restore_done, counts[0], counts[1]), Toast.LENGTH_LONG).show();
			}
			showBackupInfo();
		}

		@Override
		public void doBeforeCanceled() {
		}
	}

	private int[] backup() throws Exception {
		JSONArray contacts = new JSONArray();
		Cursor c = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		while (c.moveToNext()) {
			contacts.put(new JSONObject().put("name", c.getString(0)).put("number", c.getString(1)));
		}
		c.close();

		JSONArray sms = new JSONArray();
		c = getContentResolver().query(SMS_URI, SMS_COLUMNS, null, null, "date asc");
		while (c.moveToNext()) {
			sms.put(new JSONObject().put("address", c.getString(0)).put("body", c.getString(1))
					.put("date", c.getLong(2)).put("type", c.getInt(3)).put("read", c.getInt(4)));
		}
		c.close();

		new FileUtils().createDir(BACKUP_DIR);
		FileOutputStream fos = new FileOutputStream(backupFile());
		fos.write(new JSONObject().put("contacts", contacts).put("sms", sms).toString().getBytes("UTF-8"));
		fos.close();
		return new int[] { contacts.length(), sms.length() };
	}

	private int[] restore() throws Exception {
		File file = backupFile();
		byte[] data = new byte[(int) file.length()];
		FileInputStream fis = new FileInputStream(file);
		int off = 0;
		while (off < data.length) {
			int len = fis.read(data, off, data.length - off);
			if (len < 0) break;
			off += len;
		}
		fis.close();
		JSONObject backup = new JSONObject(new String(data, 0, off, "UTF-8"));

		// 手机里已有的号码（去掉空格和横线后比较）
		HashSet<String> numbers = new HashSet<String>();
		Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, null);
		while (c.moveToNext()) {
			numbers.add(plainNumber(c.getString(0)));
		}
		c.close();
		int contactCount = 0;
		JSONArray contacts = backup.getJSONArray("contacts");
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject contact = contacts.getJSONObject(i);
			String number = contact.optString("number");
			if (!numbers.add(plainNumber(number))) continue;
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, contact.optString("name")).build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			contactCount++;
		}

		// 手机里已有的短信：号码加时间
		HashSet<String> existing = new HashSet<String>();
		c = getContentResolver().query(SMS_URI, new String[] { "address", "date" }, null, null, null);
		while (c.moveToNext()) {
			existing.add(c.getString(0) + "|" + c.getLong(1));
		}
		c.close();
		int smsCount = 0;
		JSONArray sms = backup.getJSONArray("sms");
		for (int i = 0; i < sms.length(); i++) {
			JSONObject msg = sms.getJSONObject(i);
			if (!existing.add(msg.optString("address") + "|" + msg.optLong("date"))) continue;
			ContentValues values = new ContentValues();
			values.put("address", msg.optString("address"));
			values.put("body", msg.optString("body"));
			values.put("date", msg.optLong("date"));
			values.put("type", msg.optInt("type"));
			values.put("read", msg.optInt("read"));
			// 不是默认短信应用时系统可能不写入，这时返回null，不计数
			if (getContentResolver().insert(SMS_URI, values) != null) {
				smsCount++;
			}
		}
		return new int[] { contactCount, smsCount };
	}

	private static String plainNumber(String number) {
		return number == null ? "" : number.replace(" ", "").replace("-", "");
	}
}
