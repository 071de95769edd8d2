/*
 * Checks a remote server for a newer version of the host app, downloads the update APK, and
 * reports both results to a caller's Handler. sendDataToServer posts device and package details as
 * a UTF-8 form and returns the response body. XMLPullParserFun turns that XML reply into a flat
 * map whose keys are a field name plus a row number, and two Runnables run these steps on new
 * threads. The map in xmlMap is shared state: the check thread fills it, and the download thread
 * later reads its market and url entries, so a download depends on an earlier check. Results reach
 * the Handler as messages with what codes 65537 (version info) and 65539 (download outcome).
 */
package com.calbelia.mavermgr.process;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.calbelia.mavermgr.outside.MAVersionManager;
import com.calbelia.mavermgr.outside.MAVersionManager.APP_LANGUAGE;
import com.calbelia.mavermgr.util.ApkUtils;
import com.calbelia.mavermgr.util.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageInteractive
{

	/**
	 * Endpoint for every version check. Its query string is fixed, so the values in it never
	 * change with the device; the per-device values travel in the POST body instead.
	 */
	private static final String serverURI	= "http://client.update-service.example/interface/masdkupdate.php?versioncode=100&language=chinese&versionname=8.25";

	// xml-->map
	private HashMap<String, String>	xmlMap	= new HashMap<String, String>();
	
	/**
	 * Returns the raw response body on HTTP 200. On any other status, or on a caught encoding,
	 * protocol, parse or I/O exception, it returns the sentinel "init", which is short enough that
	 * XMLPullParserFun skips parsing. aCallBackHandler is not used here.
	 */
	public String sendDataToServer(Context context, Handler aCallBackHandler, APP_LANGUAGE m_lang)
	{
		String result	= "init";

		String strImei = ApkUtils.getImei(context);															//手机唯一号码（PID）
		String strPhoneNum = ApkUtils.getPhoneNum(context);														//手机号码
		String strPackageName = ApkUtils.getPackageName(context);											//宿主APK包名
		String strPhoneModle = ApkUtils.getPhoneModle();
		String strVersionCode = ApkUtils.getVersionCode(context);
		String strVersionName = ApkUtils.getVersionName(context);
		String strChinalName = ApkUtils.getChinalName(context);
		// The server receives the language enum's toString() value in the language field.
		String strLanguage = m_lang.toString();
		String strOSVersion = ApkUtils.getOSVersion();
		
		try
		{
			// 服务端URL地址
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(serverURI);

			// 向服务端发送的数据列表
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("packagename", strPackageName));
			nameValuePairs.add(new BasicNameValuePair("client_version", strVersionName));
			nameValuePairs.add(new BasicNameValuePair("versioncode", strVersionCode));
			nameValuePairs.add(new BasicNameValuePair("channelname", strChinalName));
			nameValuePairs.add(new BasicNameValuePair("phonemodel", strPhoneModle));
			nameValuePairs.add(new BasicNameValuePair("imei", strImei));
			nameValuePairs.add(new BasicNameValuePair("osversion", strOSVersion));
			nameValuePairs.add(new BasicNameValuePair("phone_number", strPhoneNum));
			nameValuePairs.add(new BasicNameValuePair("language", strLanguage));

			// The form is percent-encoded as UTF-8, so non-ASCII field values reach the server
			// intact.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			// This is a blocking network call, so the method belongs on a worker thread like the
			// ones started by doActualCheckNewVersion and downloadAPK.
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// Only a 200 replaces the "init" sentinel; for example, a 404 or 500 reply body is
			// thrown away.
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				// result变量是我们需要的结果
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Fetches the server reply, parses it into xmlMap and returns that same map object. Each row
	 * element sets the current row number from its first attribute. Each recognized child tag then
	 * stores its first attribute under a prefix plus that number. For example, a row whose
	 * attribute is 3 followed by a NewVersion tag with value 2.0 gives versionname3 = 2.0. Some
	 * tags are stored under different prefixes: Download_style as country, Download_source as
	 * market.
	 */
	public HashMap<String, String> XMLPullParserFun(Context context, Handler aCallBackHandler, APP_LANGUAGE m_lang)
	{
		// 每次更新xmlMap数据前将xmlMap的数据清空，否则叠加
		xmlMap.clear();

		String strIs = sendDataToServer(context, aCallBackHandler, m_lang);

		XmlPullParser xmlParser = Xml.newPullParser();

		// Replies of 150 characters or fewer are treated as no data and leave the map empty. This
		// includes the "init" failure sentinel.
		if (strIs.length() > 150)
		{
			//real data
			InputStream is = new ByteArrayInputStream(strIs.getBytes());

			try
			{
				xmlParser.setInput(is, "UTF-8");

				// 获结点类型
				int event = xmlParser.getEventType();

				// 键值对的序号
				String num = "0";

				// Tags that come before the first row element get the suffix 0, because num starts
				// as "0". A later row with a number already seen overwrites the earlier values
				// instead of adding new ones.
				while (event != XmlPullParser.END_DOCUMENT)
				{
					switch (event)
					{
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							// getAttributeValue(0) reads the first attribute by position, so the
							// row number has to be the element's first attribute.
							if ("row".equals(xmlParser.getName()))
							{
								num = new String(xmlParser.getAttributeValue(0));
							}
							if ("Id".equals(xmlParser.getName()))
							{
								String id = new String(xmlParser.getAttributeValue(0));
								xmlMap.put("id" + num, id);
							}
							if ("NewVersion".equals(xmlParser.getName()))
							{

								String versionname = new String(xmlParser.getAttributeValue(0));
								xmlMap.put("versionname" + num, versionname);

							}

							if ("UpdateContext".equals(xmlParser.getName()))
							{

								String content = new String(xmlParser.getAttributeValue(0));
								xmlMap.put("content" + num, content);

							}

							if ("Download_style".equals(xmlParser.getName()))
							{

								String country = new String(xmlParser.getAttributeValue(0));
								xmlMap.put("country" + num, country);

							}

							if ("Suggestion".equals(xmlParser.getName()))
							{

								String suggestion = new String(xmlParser.getAttributeValue(0));
								xmlMap.put("suggestion" + num, suggestion);

							}

							if ("Command".equals(xmlParser.getName()))
							{
								String command = new String(xmlParser.getAttributeValue(0));
								xmlMap.put("command" + num, command);

							}

							if ("Pay".equals(xmlParser.getName()))
							{

								String pay = new String(xmlParser.getAttributeValue(0));
								xmlMap.put("pay" + num, pay);

							}

							if ("Download_source".equals(xmlParser.getName()))
							{

								String market = new String(xmlParser.getAttributeValue(0));
								xmlMap.put("market" + num, market);

							}

							if ("Url".equals(xmlParser.getName()))
							{

								String url = new String(xmlParser.getAttributeValue(0));
								xmlMap.put("url" + num, url);

							}

							break;

						case XmlPullParser.END_TAG:

							if ("row".equals(xmlParser.getName()))
							{
							}

							break;

					}

					// next() moves to the following event. A parse error leaves the loop through
					// the catch, and any keys stored before the error stay in the map.
					event = xmlParser.next();

				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (strIs.equalsIgnoreCase("init"))
			{

			}
		}

		return xmlMap;

	}

	/**
	 * Runs a version check away from the caller's thread and posts a message with what 65537. Its
	 * obj is a seven-element String array: app name, version name, description, force flag,
	 * command flag, market flag, and "pay" or "unpay".
	 */
	private class runCheckNewVersion implements Runnable
	{
		private Context mcontext = null;
		private Handler maCallBackHandler = null;
		private APP_LANGUAGE mm_lang = null;

		public runCheckNewVersion(Context context, Handler aCallBackHandler, APP_LANGUAGE m_lang)
		{
			mcontext = context;
			maCallBackHandler = aCallBackHandler;
			mm_lang = m_lang;
			
		}

		@Override
		public void run()
		{
			Log.d("dhd", "进入runCheckNewVersion");
			// Reassigns the shared field to the map that XMLPullParserFun returns. That is the
			// same object, so a later download thread sees these entries.
			xmlMap = XMLPullParserFun(mcontext, maCallBackHandler, mm_lang);
			Log.d("dhd", "xmlMap" + xmlMap);
			String sProductName = ApkUtils.getAppName(mcontext);
			// These defaults are what the caller receives when the map is empty: blank version
			// name and description, force 0, command 0, market 1 and unpay.
			String sVersionName = "";
			String sVersionDesc = "";
			String sForce = "0";
			String sCommand = "0";
			String sMarket = "1";
			boolean bPay = false;

			// An empty map means there was no usable reply, whether from a short body, a failed
			// request or no recognized tags. In that case the defaults are sent unchanged.
			if (xmlMap.size() == 0)
			{
				String[] sArr = new String[]
				{sProductName, sVersionName, sVersionDesc, sForce, sCommand, sMarket, (bPay ? "pay" : "unpay")};
				Log.d("dhd", "进入maCallBackHandler");
				maCallBackHandler.sendMessage(maCallBackHandler.obtainMessage(65537, sArr));

			}
			else
			{
				// The language decides which row suffix is read: chinese uses 1, taiwan 2, english
				// 3 and dianxin 4. Any other language skips every branch and sends the defaults.
				if (mm_lang.equals(APP_LANGUAGE.chinese))
				{
					sVersionName = xmlMap.get("versionname1").toString();
					sVersionDesc = xmlMap.get("content1").toString();
					// The suggestion value is copied into sForce only when it is 0, 1 or 2; any
					// other number keeps the default 0.
					if (Integer.parseInt(xmlMap.get("suggestion1")) == 0)
					{
						sForce = "0";
					}
					else if (Integer.parseInt(xmlMap.get("suggestion1")) == 1)
					{
						sForce = "1";
					}
					else if (Integer.parseInt(xmlMap.get("suggestion1")) == 2)
					{
						sForce = "2";
					}

					// Any nonzero command becomes "1", so a command of 5 is sent as "1".
					if (Integer.parseInt(xmlMap.get("command1")) == 0)
					{
						sCommand = "0";
					}
					else
					{
						sCommand = "1";
					}

					// Market values outside 0 to 2 keep the default "1".
					if (Integer.parseInt(xmlMap.get("market1")) == 0)
					{
						sMarket = "0";
					}
					else if (Integer.parseInt(xmlMap.get("market1")) == 1)
					{
						sMarket = "1";
					}
					else if (Integer.parseInt(xmlMap.get("market1")) == 2)
					{
						sMarket = "2";
					}

					// Only a pay value of 1 sets bPay; any other value leaves it false, which is
					// sent as "unpay".
					if (Integer.parseInt(xmlMap.get("pay1")) == 0)
					{
						bPay = false;
					}
					else if (Integer.parseInt(xmlMap.get("pay1")) == 1)
					{
						bPay = true;
					}
				}
				else if (mm_lang.equals(APP_LANGUAGE.taiwan))
				{
					// Same mapping as the chinese branch, but read from row 2.
					sVersionName = xmlMap.get("versionname2").toString();
					sVersionDesc = xmlMap.get("content2").toString();
					if (Integer.parseInt(xmlMap.get("suggestion2")) == 0)
					{
						sForce = "0";
					}
					else if (Integer.parseInt(xmlMap.get("suggestion2")) == 1)
					{
						sForce = "1";
					}
					else if (Integer.parseInt(xmlMap.get("suggestion2")) == 2)
					{
						sForce = "2";
					}

					if (Integer.parseInt(xmlMap.get("command2")) == 0)
					{
						sCommand = "0";
					}
					else
					{
						sCommand = "1";
					}

					if (Integer.parseInt(xmlMap.get("market2")) == 0)
					{
						sMarket = "0";
					}
					else if (Integer.parseInt(xmlMap.get("market2")) == 1)
					{
						sMarket = "1";
					}
					else if (Integer.parseInt(xmlMap.get("market2")) == 2)
					{
						sMarket = "2";
					}

					if (Integer.parseInt(xmlMap.get("pay2")) == 0)
					{
						bPay = false;
					}
					else if (Integer.parseInt(xmlMap.get("pay2")) == 1)
					{
						bPay = true;
					}
				}
				else if (mm_lang.equals(APP_LANGUAGE.english))
				{
					// Same mapping again, read from row 3.
					sVersionName = xmlMap.get("versionname3").toString();
					sVersionDesc = xmlMap.get("content3").toString();
					if (Integer.parseInt(xmlMap.get("suggestion3")) == 0)
					{
						sForce = "0";
					}
					else if (Integer.parseInt(xmlMap.get("suggestion3")) == 1)
					{
						sForce = "1";
					}
					else if (Integer.parseInt(xmlMap.get("suggestion3")) == 2)
					{
						sForce = "2";
					}

					if (Integer.parseInt(xmlMap.get("command3")) == 0)
					{
						sCommand = "0";
					}
					else
					{
						sCommand = "1";
					}

					if (Integer.parseInt(xmlMap.get("market3")) == 0)
					{
						sMarket = "0";
					}
					else if (Integer.parseInt(xmlMap.get("market3")) == 1)
					{
						sMarket = "1";
					}
					else if (Integer.parseInt(xmlMap.get("market3")) == 2)
					{
						sMarket = "2";
					}

					if (Integer.parseInt(xmlMap.get("pay3")) == 0)
					{
						bPay = false;
					}
					else if (Integer.parseInt(xmlMap.get("pay3")) == 1)
					{
						bPay = true;
					}
				}

				else if (mm_lang.equals(APP_LANGUAGE.dianxin))
				{
					// Same mapping again, read from row 4.
					sVersionName = xmlMap.get("versionname4").toString();
					sVersionDesc = xmlMap.get("content4").toString();
					if (Integer.parseInt(xmlMap.get("suggestion4")) == 0)
					{
						sForce = "0";
					}
					else if (Integer.parseInt(xmlMap.get("suggestion4")) == 1)
					{
						sForce = "1";
					}
					else if (Integer.parseInt(xmlMap.get("suggestion4")) == 2)
					{
						sForce = "2";
					}

					if (Integer.parseInt(xmlMap.get("command4")) == 0)
					{
						sCommand = "0";
					}
					else
					{
						sCommand = "1";
					}

					if (Integer.parseInt(xmlMap.get("market4")) == 0)
					{
						sMarket = "0";
					}
					else if (Integer.parseInt(xmlMap.get("market4")) == 1)
					{
						sMarket = "1";
					}
					else if (Integer.parseInt(xmlMap.get("market4")) == 2)
					{
						sMarket = "2";
					}

					if (Integer.parseInt(xmlMap.get("pay4")) == 0)
					{
						bPay = false;
					}
					else if (Integer.parseInt(xmlMap.get("pay4")) == 1)
					{
						bPay = true;
					}
				}
				// sort the data to send back
				String[] sArr = new String[]
				{sProductName, sVersionName, sVersionDesc, sForce, sCommand, sMarket, (bPay ? "pay" : "unpay")};

				// send back
				maCallBackHandler.sendMessage(maCallBackHandler.obtainMessage(65537, sArr));

			}

		}

	}

	/**
	 * Starts a new thread on each call and returns at once; the result arrives later through
	 * aCallBackHandler. Overlapping calls share the single xmlMap, which each one clears and
	 * refills.
	 */
	public void doActualCheckNewVersion(Context context, Handler aCallBackHandler, APP_LANGUAGE m_lang)
	{
		runCheckNewVersion rChk = new runCheckNewVersion(context, aCallBackHandler, m_lang);
		Log.d("dhd", "进入检测版本线程");
		Thread aThd = new Thread(rChk);
		aThd.start();

	}

	/**
	 * Downloads the update APK from the url entry of the row that matches the language, then posts
	 * a what 65539 message. Its obj is a two-element array: "done" with MAVersionManager.sFilePath
	 * when downFile returns 0, or "undone" with a null path.
	 */
	private class RunDownloadAPK implements Runnable
	{
		private Context mcontext = null;
		private Handler maCallBackHandler = null;
		private APP_LANGUAGE mm_lang = null;

		public RunDownloadAPK(Context context, Handler aCallBackHandler, APP_LANGUAGE m_lang)
		{
			mcontext = context;
			maCallBackHandler = aCallBackHandler;
			mm_lang = m_lang;
		}

		@Override
		public void run()
		{

			HttpDownloader httpDownloader = new HttpDownloader();
			try
			{
				// downloadPath stays empty when no branch supplies a url, and the empty path is
				// still passed to downFile. This happens for market 2, and for market 0 in every
				// language except chinese.
				String downloadPath = "";

				// Languages are compared by their toString() values here, while the check thread
				// uses equals().
				if (mm_lang.toString().equals(APP_LANGUAGE.chinese.toString()))
				{
					// For chinese, market 0 and market 1 both download from url1.
					if (Integer.parseInt(xmlMap.get("market1").toString()) == 1)
					{
						// Download_source网址下载

						downloadPath = xmlMap.get("url1").toString();

					}
					else if (Integer.parseInt(xmlMap.get("market1").toString()) == 0)
					{
						downloadPath = xmlMap.get("url1").toString();

					}
					else if (Integer.parseInt(xmlMap.get("market1").toString()) == 2)
					{

					}
				}
				else if (mm_lang.toString().equals(APP_LANGUAGE.taiwan.toString()))
				{
					if (Integer.parseInt(xmlMap.get("market2").toString()) == 1)
					{
						// Download_source网址下载

						downloadPath = xmlMap.get("url2").toString();

					}
					else if (Integer.parseInt(xmlMap.get("market2").toString()) == 2)
					{

					}
				}
				else if (mm_lang.toString().equals(APP_LANGUAGE.english.toString()))
				{
					if (Integer.parseInt(xmlMap.get("market3").toString()) == 1)
					{
						// Download_source网址下载

						downloadPath = xmlMap.get("url3").toString();

					}
					else if (Integer.parseInt(xmlMap.get("market3").toString()) == 2)
					{

					}
				}
				else if (mm_lang.toString().equals(APP_LANGUAGE.dianxin.toString()))
				{
					if (Integer.parseInt(xmlMap.get("market4").toString()) == 1)
					{
						// Download_source网址下载

						downloadPath = xmlMap.get("url4").toString();

					}
					else if (Integer.parseInt(xmlMap.get("market4").toString()) == 2)
					{

					}
				}

				// Saves the file as Update1.apk in the subdirectory passed to HttpDownloader. Only
				// a return value of 0 counts as success.
				int re = httpDownloader.downFile(mcontext, downloadPath, "CalbeLia/", "Update1.apk");
				String isDone = null;
				String filepath = null;
				if (re == 0)
				{
					isDone = "done";
					// The reported path comes from MAVersionManager.sFilePath, not from the
					// arguments given to downFile.
					filepath = MAVersionManager.sFilePath;
				}
				else
				{
					isDone = "undone";
				}
				String[] sArray = new String[]
				{isDone, filepath};
				maCallBackHandler.sendMessage(maCallBackHandler.obtainMessage(65539, sArray));
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// a download that cannot start (no network, server down) is reported as undone too
				maCallBackHandler.sendMessage(maCallBackHandler.obtainMessage(65539, new String[] {"undone", null}));
			}

		}

	}

	/**
	 * Starts the download on a new thread and returns at once. The thread reads market and url
	 * entries that only a version check puts into xmlMap, so this call has to follow a check that
	 * has finished.
	 */
	public void downloadAPK(Context context, Handler aCallBackHandler, APP_LANGUAGE m_lang)
	{
		RunDownloadAPK runDownloadAPK = new RunDownloadAPK(context, aCallBackHandler, m_lang);
		Thread ThreadDownloadAPK = new Thread(runDownloadAPK);
		ThreadDownloadAPK.start();
	}
}
