/*
 * Copies data from an InputStream into files, either under the external storage root or under the
 * app's private data directory, creating the target directory and file first. The external-storage
 * methods build each path as SDPATH + path + fileName, so callers pass a path that ends in a
 * separator. While write2SDFromInput copies, it updates the static percent from the running byte
 * count divided by HttpDownloader.size. That size must already hold the length of the same
 * download, which getInputStreamFromURL sets when it opens the stream.
 */
package com.calbelia.mavermgr.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

public class FileUtils {  
	
	    /**SD卡的路径*/  
	    private String SDPATH;  
	    /**每次写入固定大小*/  
	    private int FILESIZE = 8192;  
	    /**
	     * Running count of bytes copied in write2SDFromInput. It is reset to zero only after a
	     * copy loop that ends without an exception.
	     */
	    private int resultSize;
	    /**每次写入应的百分比到了所占总百分比的比例*/
	    
	    private double progressRatio;
	    private BigDecimal bigDecimalProgress;
	    /**
	     * Static, so the latest progress fraction, rounded to two decimals, can be read without a
	     * FileUtils instance.
	     */
	    public static double percent;

	
	    public String getSDPATH(){  
		        return SDPATH;  
	     }  
	
	    public FileUtils() {  
	        //得到当前外部存储设备的目录("/SDCARD")  
	        SDPATH = Environment.getExternalStorageDirectory()+"/";  
	    }  
	    /** 
	     * 在SD卡上创建文件 
	     */  
	    public File createSDFile(String fileName) throws IOException {  
	        File file = new File(SDPATH + fileName);  
	        // createNewFile returns false and leaves an existing file alone. The FileOutputStream
	        // opened later truncates it anyway.
	        file.createNewFile();  
	        return file;  
	    }  
	    /** 
    	 * 删除SD卡上的相应文件 
    	 */  
    	public boolean deleteSDFile(String fileName) throws IOException {  
    		File file = new File(SDPATH + fileName);  
    		return file.delete();
    	}  
	    /** 
	     * 在SD卡上创建目录 
	     */  
	    public File createSDDir(String dirName) {  
	        File dir = new File(SDPATH + dirName);  
	        // mkdir creates one level only, so the parent must already exist. Its result is
	        // ignored, which means an existing directory is accepted.
	        dir.mkdir();  
	        return dir;  
	    }  
	    
	    
	    /** 
	     * 判断文件是否存在 
	     *  
	     */  
	    public boolean isFileExist(String fileName) {  
	        File file = new File(SDPATH + fileName);  
	        return file.exists();  
	    }  
	    
	    /**
	     * 获取文件大小
	     */
	    public long getFileSize(String fileName) {  
	        File file = new File(SDPATH + fileName);  
	        return file.length();
	    }
	    
	    /** 
	     * 讲一个InputStream里面的数据写入到SD卡中 
	     */  
	    public File write2SDFromInput(String path, String fileName,InputStream input) {
	        File file = null;  
	        OutputStream output = null;  
	        try {  
	            createSDDir(path);  
	            // createSDFile prefixes SDPATH, so the directory created just above becomes this
	            // file's parent.
	            file = createSDFile(path + fileName); 
	            output = new FileOutputStream(file); 
	            byte buffer[] = new byte[FILESIZE]; 
	            while (true) {
	                int temp = input.read(buffer, 0, buffer.length);  
	                // read returns -1 at end of stream, and a result of 0 also ends the copy.
	                if (temp <= 0) {  
	                    break;  
	                }
	                output.write(buffer, 0, temp);  
	                resultSize+=temp;
	                // Example: after three full buffers resultSize is 24576. With size at 100000
	                // the ratio is 0.24576, which half-up rounding to two places stores in percent
	                // as 0.25.
	                progressRatio = (double)(resultSize) /HttpDownloader.size;
	                bigDecimalProgress = new BigDecimal(progressRatio);
					percent = bigDecimalProgress.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	            }
                resultSize = 0;
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            // Any failure returns null, even when part of the file was already written.
	            file = null;
	        } finally {  
	            if (output != null) {
	                try {  
	                    output.close();  
	                } catch (IOException e) {  
	                    e.printStackTrace();  
	                }  
	            }
	        }  
	        return file;  
	    }  

	    /** 
	     * 讲一个InputStream里面的数据写入到本地用户目录 
	     */  
	    public File write2LocalFromInput(Context context,String path, String fileName,InputStream input) {
	        File file = null;
	        OutputStream output = null; 
	        try {
	        	//得到程序安装路径 
	    		String dataDir = context.getApplicationInfo().dataDir+"/";
	        	file = new File(dataDir+path);
	        	file.mkdir(); //创建目录
	        	file = new File(dataDir+path+fileName);
	            file.createNewFile(); //创建文件
	            output = new FileOutputStream(file); 
	            byte buffer[] = new byte[FILESIZE]; 
	            while (true) {
	                int temp = input.read(buffer, 0, buffer.length);  
	                if (temp <= 0) {  
	                    break;  
	                }
	                output.write(buffer, 0, temp);  
	            }
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            file = null;
	        } finally {  
	            if (output != null) {
	                try {  
	                    output.close();  
	                } catch (IOException e) {  
	                    e.printStackTrace();  
	                }  
	            }
	        }  
	        return file;  
	    }
}
