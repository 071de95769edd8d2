package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import calbelia.safeguard.common.FileUtils;

/**
 * 手机备份：把联系人（姓名、号码）备份到SD卡上的一个文件，或从该文件恢复到手机。
 * 备份、恢复在后台进行，期间显示等待对话框。
 */
public class MS_TR_BackUp extends Activity implements View.OnClickListener {
	private static final String BACKUP_DIR = "CalbeLia";
	private static final String BACKUP_FILE = BACKUP_DIR + "/MAphonebackup.json";

	private MS_TR_BackUp me;
	private ImageView back;
	private Button backupBtn;
	private Button restoreBtn;
	private MS_TR_BackDialog backDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_tr_backup);
		me = this;
		back = (ImageView) findViewById(R.id.ms_tr_backup_back);
		backupBtn = (Button) findViewById(R.id.ms_tr_backup_btn_backup);
		restoreBtn = (Button) findViewById(R.id.ms_tr_backup_btn_restore);
		back.setOnClickListener(this);
		backupBtn.setOnClickListener(this);
		restoreBtn.setOnClickListener(this);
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

		// 返回联系人数；出错时返回null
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
				Toast.makeText(me, getString(isBackup ? R.string.ms_tr_backup_done
						: R.string.ms_tr_backup_restore_done, (Integer) result), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void doBeforeCanceled() {
		}
	}

	private Integer backup() throws Exception {
		JSONArray contacts = new JSONArray();
		Cursor c = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		while (c.moveToNext()) {
			contacts.put(new JSONObject().put("name", c.getString(0)).put("number", c.getString(1)));
		}
		c.close();

		new FileUtils().createDir(BACKUP_DIR);
		FileOutputStream fos = new FileOutputStream(backupFile());
		fos.write(contacts.toString().getBytes("UTF-8"));
		fos.close();
		return contacts.length();
	}

	private Integer restore() throws Exception {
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
		JSONArray contacts = new JSONArray(new String(data, 0, off, "UTF-8"));
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject contact = contacts.getJSONObject(i);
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
					.withValue(Phone.NUMBER, contact.optString("number"))
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}
		return contacts.length();
	}
}
