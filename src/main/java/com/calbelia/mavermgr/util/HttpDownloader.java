/*
 * Fetches content over HttpURLConnection, either as one string or as a stream saved to a file.
 * downFile gets the stream from getInputStreamFromURL, which stores the Content-Length in the
 * static size that FileUtils reads for progress. It then writes the stream to external storage
 * when that is mounted, and otherwise to the app's data directory. downFile returns 0 on success
 * and -1 on failure.
 */
package com.calbelia.mavermgr.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {  
	   private URL url = null;
	   /**
	    * Content-Length of the last connection opened by getInputStreamFromURL. It is -1 when the
	    * server sends no length.
	    */
	   public static int size = 0;
	   /** 
	    * 下载网络中的文件,将下载的文件转换成String 类型返回 
	    *  
	    * @param urlStr  url网址链接
	   */  
	   public String download(String urlStr) {  
	       StringBuffer sb = new StringBuffer();  
	       String line = null;  
	       BufferedReader buffer = null;  
	       try {  
	           url = new URL(urlStr);  
	           HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
	           buffer = new BufferedReader(new InputStreamReader(urlConn .getInputStream()));
	           // readLine strips line terminators, so the returned text has its lines joined with
	           // no separators.
	           while ((line = buffer.readLine()) != null) { 
	               sb.append(line); 
	           }
	       } catch (Exception e) {  
	           e.printStackTrace();  
	       } finally {  
	           if (buffer != null) {
	               try {  
	        	       buffer.close();  
	               } catch (IOException e) {  
	                   e.printStackTrace();  
	               }  
	           }
	       }  
	       // On any error the text gathered so far is returned, which may be an empty string.
	       return sb.toString();
	   }  
	   /**
	    * 下载apk文件并写入本地
	    */
	   public int downFile(Context context, String urlStr, String path,String fileName) throws IOException {  
		   FileUtils fileUtils = new FileUtils();
		   // This existence check resolves against the external storage root, before it is known
		   // whether that storage is mounted.
		   if(fileUtils.isFileExist(path+ fileName))  //若存在，即删除
		   {
			   fileUtils.deleteSDFile(path + fileName);
		   }
		   
		   InputStream input = getInputStreamFromURL(urlStr);

		   if(isExistSDCard()){
			   if(fileUtils.isFileExist(path+ fileName))  //若存在，即删除
			   {
					fileUtils.deleteSDFile(path + fileName);
			   }
			   File resultFile = fileUtils.write2SDFromInput(path,fileName,input);   
			   // On external storage, success also requires a non-empty file. The private-storage
			   // branch below only checks for null.
			   if(resultFile != null && resultFile.length() > 0)
				   return 0;
			   else return -1;
		   }else{
			   //能否直接判定手机内存足够？
			   File file = new File(context.getApplicationInfo().dataDir+"/" + path + fileName);
			   file.exists();
			   if(file.exists())
				   file.delete();
			   File resultFile = fileUtils.write2LocalFromInput(context,path,fileName,input);
			   if(resultFile != null){
			       return 0;
			   }else
				   return -1;
		   }
	   }
	   private boolean isExistSDCard(){
		   boolean result = false;
		    // Only MEDIA_MOUNTED counts here. Any other state sends downFile to the private data
		    // directory.
		    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		    	result = true;
		    }
		    return result;  
	   }
	   
	   
	   /**
	    * 获得URL的输入流
	    */
	   public InputStream getInputStreamFromURL(String urlStr) throws IOException{
		   url = new URL(urlStr);  
		   InputStream input = null;
	       HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
	       // The length is recorded before any bytes are read, so progress can be computed while
	       // the copy runs.
	       size=urlConn.getContentLength();
	       input = urlConn.getInputStream();  
		   return input;
	   }
   
   
	   
	   
}
