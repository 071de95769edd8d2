/*
 * Fetches content over HTTP with HttpURLConnection. download returns a text body as one string.
 * downFile streams a URL into a file through FileUtils, choosing external storage when it is
 * mounted and the app data directory otherwise. The url field is overwritten by each call, so
 * concurrent calls on one instance share it.
 */
package com.calbelia.CalbeLia;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader
{
	private URL url = null;
	
	/**
	 * 根据URL下载文件，前提是这个文件当中的内容是文本，函数的返回值就是文件当中的内容
	 * 
	 * @param urlStr
	 * @return
	 */
	public String download(String urlStr)
	{
		StringBuffer sb = new StringBuffer();
		
		String line = null;
		BufferedReader buffer = null;
		try
		{
			// 创建一个URL对象
			url = new URL(urlStr);
			// 创建一个Http连接
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// 使用IO流读取数据
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			// readLine strips line terminators and they are not added back, so a body "a\nb" comes
			// back as "ab".
			while ((line = buffer.readLine()) != null)
			{
				sb.append(line);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (buffer != null)
				{
					buffer.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// On any failure the text read so far, possibly empty, is returned instead of an
		// exception.
		return sb.toString();
	}
	
	/**
	 * 该函数返回整型 -1：代表下载文件出错 0：代表下载文件成功
	 * 
	 * @param urlStr
	 * @param path
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public int downFile(String urlStr, String path, String fileName)
			throws IOException
	{
		InputStream inputStream = null;
		File resultFile = null;
		
		// 创建文件工具类对象，利用对象来操作本地文件
		FileUtils fileUtils = new FileUtils();
		// Any existing file at the target is removed before the download starts; the
		// external-storage branch below repeats this check.
		if (fileUtils.isFileExist(path + fileName))
		{
			fileUtils.deleteSDFile(path + fileName);
		}
		
		// A connection failure here throws IOException to the caller rather than returning -1.
		inputStream = getInputStreamFromURL(urlStr);
		
		if (isExistSDCard() == true)
		{
			if (fileUtils.isFileExist(path + fileName))
			{
				fileUtils.deleteSDFile(path + fileName);
			}
			resultFile = fileUtils.write2SDFromInput(path, fileName,
					inputStream);
			if (resultFile == null)
			{
				return -1;
			}
		}
		else
		{
			// Builds the same location that write2LocalFromInput writes to, so a stale copy there
			// is deleted first.
			String strPath = MASafeGuard.getInstance().getApplicationInfo().dataDir
					+ "/" + path;
			File f = new File(strPath + fileName);
			if (f.exists() == true)
			{
				f.delete();
			}
			resultFile = fileUtils.write2LocalFromInput(path, fileName,
					inputStream);
			if (resultFile == null)
			{
				return -1;
			}
		}
		// 0 is returned only after the chosen branch got a non-null file back.
		return 0;
	}
	
	private boolean isExistSDCard()
	{
		boolean re = true;
		// Only MEDIA_MOUNTED counts as available; any other state, including a read-only mount,
		// takes the local branch.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			re = false;
		}
		return re;
	}
	
	/**
	 * 根据URL得到输入流
	 * 
	 * @param urlStr
	 * @return
	 */
	public InputStream getInputStreamFromURL(String urlStr) throws IOException
	{
		InputStream inputStream = null;
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		inputStream = urlConn.getInputStream();
		return inputStream;
	}
	
}
