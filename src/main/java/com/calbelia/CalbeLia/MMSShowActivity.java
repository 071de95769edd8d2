/*
 * Shows a received multimedia message by parsing its raw retrieve PDU bytes off the main thread
 * and rendering it as a local HTML page. The SMIL part and the image parts are written as files
 * into a directory named after the message date on external storage. Text parts are kept in
 * memory. An index.html is then built that lists images and text in the order the SMIL document
 * references them, and the WebView loads it. The background task sets the shared fields path,
 * hashMap and textMap, and onDestroy later deletes the directory at path.
 */
package com.calbelia.CalbeLia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MMSShowActivity
 * @Description: 展示彩信内容
 *
 */
public class MMSShowActivity extends Activity {
	
	private static final String TAG = "MMSShowActivity";
	private WebView webView = null;
	private ProgressBar proBar = null;
	
	private static final String XMLNS = "<smil xmlns=\"http://www.w3.org/2000/SMIL20/CR/Language\">";
	private static final String XMLEND = "</smil>";
	private static final String INDEX = "index.html";
	
	/**
	 * Raw PDU bytes taken from the intent extra "retrievePduByte" and handed to the background
	 * task.
	 */
	private byte[] retrievePduByte = null;
	/**
	 * Directory holding the part files and index.html. The background task sets it and onDestroy
	 * removes it.
	 */
	private String path = "";
	private String smilPath = "";
	private Long date = null;
	private String text = "";
	
	/**
	 * hashMap maps each cleaned content id to "image", "text" or "unkown"; textMap maps text ids
	 * to their decoded text. The index-building step reads both.
	 */
	private Map<String, String> hashMap = null;
	private Map<String, String> textMap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mmsshow);
		webView = (WebView) findViewById(R.id.webView);
		proBar = (ProgressBar) findViewById(R.id.proBar);
		
		retrievePduByte = getIntent().getByteArrayExtra("retrievePduByte");
		Log.v(TAG,"\ufffd\ufffd\u02bc\ufffd\uccbd");
		// Parsing and file writing run in the task's background thread. onPostExecute then loads
		// the page it returns.
		new MMSAsyncTask().execute(retrievePduByte);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The directory is removed only if it exists and is a directory.
		File photoFile = new File(path);
		if (photoFile.exists()) {
			if (photoFile.isDirectory()) {
				deleteDir(photoFile);
				Log.v(TAG,"\u027e\ufffd\ufffd\ufffd\u013c\ufffd");
			}
		}
	}
	
	/**
	 * 递归删除文件及文件夹
	 */
	private static boolean deleteDir(File dir) {
		// Depth-first removal. It returns false at the first child that cannot be deleted, leaving
		// the remaining entries in place. A plain file goes straight to delete().
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	class MMSAsyncTask extends AsyncTask<byte[], Void, String> {
		private static final String TAG = "MMSAsyncTask";
		
		@Override
		protected String doInBackground(byte[]... datas) {
			String htmlPath = null;
        	GenericPdu retrievePdu = new PduParser(datas[0], true).parse();
        	// If parsing fails, a null result reaches onPostExecute.
        	if(retrievePdu == null){
        		return null;
        	}
        	// The cast assumes the parsed PDU is a RetrieveConf.
        	RetrieveConf retrieveConf = (RetrieveConf)retrievePdu;
        	// The date is in seconds, as the multiplication by 1000 at the formatting step shows.
        	// It also names the directory, so 1500000000 gives a directory named 1500000000 under
        	// the storage root.
        	date = retrieveConf.getDate();
			System.out.println("date>>>>>>" + date);
			System.out.println("timeStamp" + (Calendar.getInstance().getTimeInMillis()/1000));
        	Log.v(TAG,"RetrieveConf:Date is " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(retrieveConf.getDate() * 1000L));
			Log.v(TAG,"RetrieveConf:Phone is " + (retrieveConf.getFrom() == null ? "null" : retrieveConf.getFrom().getString()));
        	Log.v(TAG,"RetrieveConf:Subject is " + (retrieveConf.getSubject() == null ? "null" : retrieveConf.getSubject().getString()));
        	
        	PduBody pduBody = retrieveConf.getBody();
        	if(pduBody != null){
        		int partsNum = pduBody.getPartsNum();
        		Log.v(TAG,"RetrieveConf:PartsNum is " + partsNum);
                // The directory is created only when external storage is mounted.
                boolean sdCardExist = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
                if(sdCardExist) {
                    File sdDir = null;
                    sdDir = Environment.getExternalStorageDirectory();
                    path = sdDir.getPath() + File.separator + date;
                    Log.v(TAG, "path\u03aa" + path);
                    File file = new File(path);
                    if (!file.exists() && !file.isDirectory()) {
                      file.mkdir();
                    }
                }
                hashMap =  new HashMap<String, String>();
                textMap =  new HashMap<String, String>();

                for(int i = 0;i < partsNum;i++){
                	PduPart part = pduBody.getPart(i);
                	String contentType = new String(part.getContentType());
                	Log.v(TAG,"PduPart" + (i + 1) + " ContentTyte is " + contentType);
                	Log.v(TAG,"PduPart" + (i + 1) + " FileName is " + (part.getFilename() == null ? "null" : new String(part.getFilename())));
                	// Angle brackets are stripped, so "<img1.jpg>" becomes "img1.jpg". A part
                	// without an id gets the key "null", so several such parts share one key.
                	String contentId = (part.getContentId() == null ? "null" : new String(part.getContentId())).replace("<", "")
                    		.replace(">", "").trim();
                	Log.v(TAG,"PduPart" + (i + 1) + " ContentId is " + contentId);
                	byte[] data = part.getData();
                	
                	// SMIL and image parts are saved as files. SMIL is always saved as "smil" so
                	// the index step can locate it.
                	if (contentType.equals("application/smil") || contentType.startsWith("image")) {
                    	if(contentType.equals("application/smil")){
                    		contentId = "smil";
                    		// 为smil内容补上带命名空间的根节点
                    		byte[] begin = XMLNS.getBytes();
                    		byte[] end = XMLEND.getBytes();
                    		data = byteCombine(begin, data);
                    		data = byteCombine(data, end);
                    	}
						FileOutputStream fileOutputStream = null;
						try {
							Log.v(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffdSDCARD\ufffd\u00b5\ufffd\u00b7\ufffd\ufffd>>" + path);
							File partFile = new File(path, contentId);
							// Canonical paths keep the file inside the directory. Otherwise the
							// IOException is caught below, so the part is not written but is still
							// recorded as an image.
							if (!isInsideDir(new File(path, ""), partFile)) {
								throw new IOException("Invalid content id: " + contentId);
							}
							fileOutputStream = new FileOutputStream(partFile);
							fileOutputStream.write(data);
							fileOutputStream.flush();
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								fileOutputStream.flush();
								fileOutputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// SMIL is not put in hashMap, so it never appears in the page body.
						if (!contentId.equals("smil")) {
							hashMap.put(contentId, "image");
						}

					} else if (contentType.startsWith("text")) {
						hashMap.put(contentId, "text");
						try {
							// Text is decoded as UTF-8. The text field keeps only the most recent
							// text part.
							text = new String(data, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						textMap.put(contentId, text);
					} else {
						hashMap.put(contentId, "unkown");
					}
                
                
                }
                FileOutputStream outputStream = null;
                try {
					// The page starts with a meta tag declaring UTF-8 so the WebView decodes the
					// encoded text correctly.
					outputStream = new FileOutputStream(new File(path,INDEX));
					String charset = "<meta http-equiv='Content-Type' content='text/html;charset=UTF-8'/>\r\n";
					outputStream.write(charset.getBytes());
					smilPath = "file://" + path + "/" +"smil";
					Log.v(TAG, "smil\u00b7\ufffd\ufffd>>" + smilPath);
					String[] strarr = null;
					// Content ids come back in SMIL order, and the page lists them in that order.
					// Ids marked "unkown", or not present in hashMap, are skipped.
					strarr = smilParse(smilPath);
					for (int i = 0; i < strarr.length; i++) {
						// The img src is the bare content id. It resolves against the directory of
						// index.html because the page is loaded through a file URL.
						String img = "<img src='" + TextUtils.htmlEncode(strarr[i]) + "'></img><br/>" + "\r\n";
						if ("image".equals(hashMap.get(strarr[i]))) {
							outputStream.write(img.getBytes());
						} else if ("text".equals(hashMap.get(strarr[i]))) {
							String result = textMap.get(strarr[i]);
							// Text is HTML-escaped, and each carriage return becomes a line break.
							// Two more breaks separate it from the next item.
							result = TextUtils.htmlEncode(result).replace("\r", "<br/>\r\n");
							result = result + "<br/>" + "<br/>" + "\r\n";
							outputStream.write(result.getBytes());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (outputStream != null) {
						try {
							outputStream.flush();
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The path is returned even if writing the index failed above.
				htmlPath = "file://" + path + "/" + INDEX;
				Log.v(TAG, "htmlPath\u03aa" + htmlPath);
        	}else{
        		Log.v(TAG,"\u00fb\ufffd\u0438\ufffd\ufffd\ufffd\ufffd\ufffd");
        		htmlPath = null;
        	}
			return htmlPath;
		}

        // 解析smil文件
		private String[] smilParse(String smilPath2) {

			XmlParser parser = new XmlParser(smilPath2);
			// Empty values are dropped, and each remaining value is reduced by getRealCId before
			// being added.
			String[] strarr = parser.getAttr("par", "dur");
			List<String> list = new ArrayList<String>();
			System.out.println(strarr.length);
			for (int i = 0; i < strarr.length; i++) {
				if (!strarr[i].equals("")) {
					list.add(getRealCId(strarr[i]));
					System.out.println(strarr[i]);
				}
			}
			String[] result = new String[list.size()];
			list.toArray(result);
			System.out.println("result\ufffd\ufffd\ufffd\ufffd>>>>" + result.length);
			return result;
		}

		private String getRealCId(String strarr) {

			// Keeps the piece after the first colon, so "cid:img1.jpg" gives "img1.jpg" and
			// "a:b:c" gives "b". A value with no colon is returned whole.
			String arr[] = strarr.split(":");
			String cid = null;

			if (arr.length > 1) {
				cid = arr[1];
			} else {
				cid = arr[0];
			}
			Log.v(TAG, "");
			return cid;
		}
        
		private boolean isInsideDir(File dir, File file) throws IOException {
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling with the same prefix from passing. For
			// example, a file in /sdcard/1234 does not match the base /sdcard/123.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}

		private byte[] byteCombine(byte[] firstArray, byte[] secondArray) {
			// Concatenates the first array and then the second, so 3 bytes plus 4 bytes gives a
			// 7-byte array.
			int length = firstArray.length + secondArray.length;
			byte[] allByte = new byte[length];
			System.arraycopy(firstArray, 0, allByte, 0, firstArray.length);
			System.arraycopy(secondArray, 0, allByte, firstArray.length,secondArray.length);
			return allByte;
		}
        
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
			// Hides the progress bar and loads the page path, which is null when parsing failed.
			proBar.setVisibility(View.INVISIBLE);
			webView.loadUrl(result);
		}
	}

}
