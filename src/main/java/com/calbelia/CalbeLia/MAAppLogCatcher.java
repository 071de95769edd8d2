/*
 * Writes the device's error-level logcat output to a file named errorLog in a CalbeLia folder on
 * external storage, replacing any earlier file. It runs "logcat -d *:e" and copies the output line
 * by line through a buffered writer. One shared instance is reached through getInstance. Any
 * exception is printed and swallowed, so the caller gets no failure signal.
 */
package com.calbelia.CalbeLia;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/*
 * 获取应用运行logcat日志
 */

public class MAAppLogCatcher extends ContextWrapper{
	
	/**
	 * Created on the first getInstance call; later calls return it and ignore the Context they
	 * pass.
	 */
	private static MAAppLogCatcher g_Catcher = null;
	
	private static String ErrlogName= "errorLog";
	
	public static MAAppLogCatcher getInstance(Context context){	

		if(g_Catcher==null)							
			g_Catcher = new MAAppLogCatcher(context);
			
	    return g_Catcher;	    	
	}
			
	private MAAppLogCatcher(Context base) {
		super(base);
		
	}
	
	
	//取得储存错误日志文件目录
    private String ErrLogFilesPath() {
    	// The trailing slash lets ErrlogName be appended directly to form the file path.
    	return Environment.getExternalStorageDirectory()+ "/CalbeLia/";
    }	  
    
		
    /**
     * Write error log data
     */ 	         
    public void CatchLogWithE(){
       System.out.println("--------CatchLogWithE start--------");
       
	    try {
	    	 String errlogFile = ErrLogFilesPath() + ErrlogName;
	         
	         //新建手机存储错误日志文件目录
	         File fld =  new File(ErrLogFilesPath());
	         if (!fld.exists()){
	            // mkdir creates only the last directory level and its result is not checked.
	            fld.mkdir();
	         }  
	        
	        //新建error文件         
	        File fl = new File(errlogFile);
	        if(fl.exists()){
	        	// Deleted first so the file holds only this run's output.
	        	fl.delete();
	        }
	        FileOutputStream fos =new FileOutputStream(errlogFile);
        
	    	// -d dumps the current buffer and exits, which lets the read loop end; *:e keeps only
	    	// error priority and above.
	    	String strlogcmd = "logcat -d *:e"; 	
	        String strlogclearcmd = "logcat -c";       
        
            Process process = Runtime.getRuntime().exec(strlogcmd);
            InputStream ios = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ios));
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
            
            String str = null;         
            while((str = bufferedReader.readLine()) != null){ 
               // Starts a separate "logcat -c" process for each line copied, which clears the log
               // buffer; that process is not waited on.
               Runtime.getRuntime().exec(strlogclearcmd);
               bufferedWriter.write(str);
               bufferedWriter.write("\n");
            }
            
            // The loop ends only when readLine returns null, so this message is always printed.
            if(str == null){
               System.out.println("--   is null   --");
            }
        
            // The writer is closed first so its buffered text is flushed into fos before the
            // streams are closed.
            bufferedWriter.close();
            bufferedReader.close();
            ios.close();
            fos.close(); 
            
            process.destroy();          
	    } catch (Exception e) {
	          e.printStackTrace();
	    }
	    System.out.println("--------CatchLogWithE end--------");
      
     }
	

}
