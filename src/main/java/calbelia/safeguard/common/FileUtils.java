/*
 * Resolves a base directory once and builds each file path by appending a relative name to it,
 * then creates, checks, deletes, measures or fills files there. write2FileFromInput combines these
 * steps: it makes the directory, creates the file and copies a stream into it in 8 KB chunks.
 */
package calbelia.safeguard.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import calbelia.safeguard.MASafeGuard;

/**
 *    
 * 描述：android手机文件（SD卡）操作对象
 */
public class FileUtils {
	
	private String SDPATH;
	private int FILESIZE = 8 * 1024;

	public String getSDPATH(){
		return SDPATH;
	}
	
	public FileUtils(){
		//得到当前外部存储设备的目录
		//SDCARD   
		String state = Environment.getExternalStorageState();
		// The app's data directory is the fallback. External storage replaces it only when
		// mounted, and the choice is fixed for this object's life.
		SDPATH = MASafeGuard.getInstance().getApplicationInfo().dataDir + "/";
		if (Environment.MEDIA_MOUNTED.equals(state)) { // 判断sd卡是否存在
			SDPATH = Environment.getExternalStorageDirectory() + "/";
		}
	}
	
	/**
	 * 在SD卡上创建文件
	 * @throws IOException 
	 */
	public File createFile(String fileName) throws IOException{
		File file = new File(SDPATH + fileName);
		// createNewFile does nothing if the file exists and throws IOException if its parent
		// directory is missing.
		file.createNewFile();
		return file;
	}
	
	/**
	 * 在SD卡上创建目录
	 * @param dirName
	 */
	public File createDir(String dirName){
		File dir = new File(SDPATH + dirName);
		dir.mkdir();
		return dir;
	}
	
	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName){
		File file = new File(SDPATH + fileName);
		return file.exists();
	}
	
	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2FileFromInput(String basePath, String fileName, InputStream input) throws IOException{
		//创建
		createDir(basePath);
		
		File file = createFile(basePath + fileName);
		
		OutputStream output = new FileOutputStream(file);
		byte buffer[] = new byte[FILESIZE];
		while (true) {
			// A count of -1 at end of stream ends the loop; the input stream is left open for the
			// caller.
			int count = input.read(buffer, 0, FILESIZE);
			if (count <= 0)
				break;
			output.write(buffer, 0, count);
		}
		output.close();
		return file;
	}
	
	public boolean deleteFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		return file.delete();
	}
  
	public long getFileSize(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.length();
	}
}
