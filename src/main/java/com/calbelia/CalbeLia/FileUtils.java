/*
 * Wraps file operations rooted at external storage: every name passed in is appended to SDPATH, so
 * callers pass relative paths such as a directory ending in a slash plus a file name. The two
 * write methods copy an InputStream into a newly created file in 8 KB chunks, one under external
 * storage and one under the app's data directory. Both report failure by returning null rather
 * than throwing, and close only the output stream.
 */
package com.calbelia.CalbeLia;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
	// SD卡路径
	private String SDPATH;
	/**
	 * Chunk size for both copy loops: 8 * 1024 = 8192 bytes per read.
	 */
	private int FILESIZE = 8 * 1024;
	
	public FileUtils()
	{
		SDPATH = Environment.getExternalStorageDirectory() + "/";
		
	}
	
	public String getSDPATH()
	{
		return SDPATH;
	}
	
	/**
	 * 在SDCard上创建文件
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException
	{
		File file = new File(SDPATH + fileName);
		// createNewFile returns false, without error, when the file already exists, and that
		// existing file is returned.
		file.createNewFile();
		return file;
	}
	
	/**
	 * 删除SDCard上的文件
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public boolean deleteSDFile(String fileName) throws IOException
	{
		File file = new File(SDPATH + fileName);
		
		return file.delete();
	}
	
	/**
	 * 在SDCard上创建目录
	 * 
	 * @param dirName
	 * @return
	 */
	public File createSDDir(String dirName)
	{
		File dir = new File(SDPATH + dirName);
		// mkdir creates only the last path segment; its result is not checked.
		dir.mkdir();
		return dir;
	}
	
	/**
	 * 判断SDCard上的文件是否已经存在
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean isFileExist(String fileName)
	{
		File file = new File(SDPATH + fileName);
		
		return file.exists();
	}
	
	public long getFileSize(String fileName)
	{
		File file = new File(SDPATH + fileName);
		
		return file.length();
	}
	
	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 * 
	 * @param path
	 * @param fileName
	 * @param input
	 * @return
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input)
	{
		File file = null;
		OutputStream output = null;
		try
		{
			// The directory is made before the file so the file can be created inside it; path
			// must end with a separator because it is joined directly to fileName.
			createSDDir(path);
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[FILESIZE];
			int temp;
			// read returns -1 at end of stream, which ends the loop.
			while ((temp = input.read(buffer, 0, FILESIZE)) > 0)
			{
				output.write(buffer, 0, temp);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including in directory or file creation, yields null, which downFile
			// treats as an error.
			file = null;
		}
		finally
		{
			try
			{
				if (output != null)
				{
					output.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return file;
	}
	
	/**
	 * 将一个InputStream里面的数据写入到本地安装包
	 * 
	 * @param path
	 * @param fileName
	 * @param input
	 * @return
	 */
	public File write2LocalFromInput(String path, String fileName,
			InputStream input)
	{
		File file = null;
		OutputStream output = null;
		try
		{
			// The same steps as write2SDFromInput, but rooted at the data directory taken from
			// MASafeGuard's singleton.
			String strPath = MASafeGuard.getInstance().getApplicationInfo().dataDir
					+ "/";
			file = new File(strPath + path);
			file.mkdir();
			file = new File(strPath + path + fileName);
			file.createNewFile();
			output = new FileOutputStream(file);
			byte buffer[] = new byte[FILESIZE];
			int temp;
			while ((temp = input.read(buffer, 0, FILESIZE)) > 0)
			{
				output.write(buffer, 0, temp);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			file = null;
		}
		finally
		{
			try
			{
				if (output != null)
				{
					output.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return file;
	}
	
}
