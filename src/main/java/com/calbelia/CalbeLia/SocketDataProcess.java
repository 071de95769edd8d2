package com.calbelia.CalbeLia;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.speedup.MAPkgManager;
import calbelia.safeguard.common.FileUtils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SocketDataProcess {
	private static SocketDataProcess m_sktDtPt = null;
	public static SocketDataProcess getInstance(){
		if(m_sktDtPt == null){
			m_sktDtPt = new SocketDataProcess();
		}
		return m_sktDtPt;
	}
	private SocketDataProcess(){
		lstFileStreams = new HashMap<String, FileRecvBuffer>();
	}
	private Map<String, FileRecvBuffer> lstFileStreams = null;
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		Log.i("CalbeLia_PCTools_Connector","SocketDataProcess.finalize() ==>");
		for(FileRecvBuffer b:lstFileStreams.values())
		{
			b.fileChannel.close();
			b.fileRA.close();
			b.file = null;
			b.dataBuf = null;
		}
		lstFileStreams.clear();
		lstFileStreams = null;
		Log.i("CalbeLia_PCTools_Connector","SocketDataProcess.finalize() <==");
	}

	public byte[] doDataProcess(ByteBuffer bf) {
		byte[] bret = (byte[])null;
		Log.i("CalbeLia_PCTools_Connector","MARDServiceIORunnable.run() doDataProcess()");
		Charset charset = null;
		CharsetDecoder decoder = null;
		charset = Charset.forName("ISO-8859-1");
		decoder = charset.newDecoder();
		CharBuffer charBuffer;
		try {
			charBuffer = decoder.decode(bf);
			String result = charBuffer.toString();

			if(result.startsWith("MA-SEND-APK-INSTALL-PCTOOLS-PHONE")){
				try {
					Log.i("CalbeLia_PCTools_Connector","MARDServiceIORunnable.run() doApkInstallAck()");
					bret = doApkInstallAck(bf,result);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			else if(result.startsWith("MA-CANCEL-SEND-APK-INSTALL-PCTOOLS-PHONE")){
				try {
					Log.i("CalbeLia_PCTools_Connector","MARDServiceIORunnable.run() doApkInstallAckCancel()");
					bret = doApkInstallAckCancel(bf,result);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if(result.startsWith("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE")){
				try {
					Log.i("CalbeLia_PCTools_Connector","MARDServiceIORunnable.run() doApkInstallFrameAck()");
					bret = doApkInstallFrameAck(bf,result);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			else if(result.startsWith("MA-SENT-FINISHED-FRAME-APK-INSTALL-PCTOOLS-PHONE")){
				try {
					Log.i("CalbeLia_PCTools_Connector","MARDServiceIORunnable.run() doApkFinishedInstallFrameAck()");
					bret = doApkFinishedInstallFrameAck(bf,result);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			else if(result.startsWith("MA-SETTINGS-CATCH-FEATURES-PHONE")){
				try {
					Log.i("CalbeLia_PCTools_Connector","MARDServiceIORunnable.run() doSettingsCatchFeatures()");
					bret = doSettingsCatchFeatures(bf,result);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		} catch (CharacterCodingException e) {
			e.printStackTrace();
		}
		return bret;
	}
	public static class FileRecvBuffer{
		public File file;
		public RandomAccessFile fileRA;
		public FileChannel fileChannel;
		public String fileNameString;
		public ByteBuffer dataBuf;
		public int totalFileSize;
		public int totalRecvSize;
		public int rdTimes;
	}

	public String TempFilesPath ()
	{
		String strTmpDir = MASafeGuard.getInstance().getFilesDir().getAbsolutePath() +"/"+ "NetTemp/";
		File dir = new File(strTmpDir);
		if (!dir.exists())
			dir.mkdir();
		return strTmpDir;
	}

	private byte[] doApkInstallAck(ByteBuffer bf,String bfString) throws IOException{
		String [] strApkInfo = bfString.split("\\t");
			byte[] bret = null;
			if(strApkInfo.length != 5 )
				bret = ("MA-SEND-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"HeaderError").getBytes("ASCII");
			else{
				String strSize = strApkInfo[3].replace("APKSIZE:", "");
				int iFlSize = Integer.valueOf(strSize).intValue();
				if(iFlSize <= 0 ){
					bret = ("MA-SEND-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"SizeError").getBytes("ASCII");
				}
				else{
					FileRecvBuffer recvBuf = new FileRecvBuffer();
					recvBuf.totalRecvSize = 0;
					String keyBuffer = UUID.randomUUID().toString();
					recvBuf.fileNameString = TempFilesPath()+keyBuffer+".apk";
					recvBuf.totalFileSize = iFlSize;
					Log.i("CalbeLia_PCTools_Connector","create file into SDCard ==>");
					recvBuf.file = new File(recvBuf.fileNameString);
					recvBuf.file.createNewFile();
					recvBuf.fileRA = new RandomAccessFile(recvBuf.file, "rw");
					recvBuf.fileChannel  = recvBuf.fileRA.getChannel();
					recvBuf.fileChannel.truncate(iFlSize);
					recvBuf.dataBuf = ByteBuffer.allocate(2*1024*1024);
					recvBuf.dataBuf.clear();
					recvBuf.rdTimes = 0;
					Log.i("CalbeLia_PCTools_Connector","create file into SDCard <==");
					lstFileStreams.put(keyBuffer, recvBuf);
					bret = ("MA-SEND-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"ACK"+"\t"+keyBuffer+"\t"+"ClearToSend").getBytes("ASCII");
				}
			}

			return bret;
		}
	private byte[] doApkInstallAckCancel(ByteBuffer bf,String bfString) throws IOException{
	byte[] bret = (byte[])null;
	String [] strApkInfo = bfString.split("\\t");
	if(strApkInfo.length == 3){
		String strKey = strApkInfo[2].replace("KEYBUFFER:", "");
			if(lstFileStreams.containsKey(strKey)){
				FileRecvBuffer recvBuf = lstFileStreams.get(strKey);
				recvBuf.fileChannel.close();
				recvBuf.fileRA.close();
				recvBuf.file = null;
				recvBuf.dataBuf.clear();
				recvBuf.dataBuf = null;
				recvBuf.rdTimes =0;
				lstFileStreams.remove(strKey);
				Log.i("CalbeLia_PCTools_Connector","MARDServiceIORunnable.run() CANCEL to RECV...");
				}
			}
			return bret;
		}

	private byte[] doApkFinishedInstallFrameAck(ByteBuffer bf,String bfString) throws IOException{
		 String [] strApkInfo = bfString.split("\\t");
		byte[] bret = null;
		if(strApkInfo.length != 4 )
			bret = ("MA-SENT-FINISHED-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"HeaderError").getBytes("ASCII");
		else{
			String strKey = strApkInfo[2].replace("KEYBUFFER:", "");
			if(!lstFileStreams.containsKey(strKey)){
				bret = ("MA-SENT-FINISHED-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"KeyError").getBytes("ASCII");
			}
			else{
				FileRecvBuffer recvBuf = lstFileStreams.get(strKey);

				String strSize = strApkInfo[3].replace("TOTALSIZE:", "");
				int iFlSize = Integer.valueOf(strSize).intValue();
				if(iFlSize <= 0 )
					bret = ("MA-SENT-FINISHED-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"SizeError").getBytes("ASCII");
				else if (recvBuf.totalRecvSize != iFlSize){
					bret = ("MA-SENT-FINISHED-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"RecvSizeError").getBytes("ASCII");
				}
				else{
					bret = ("MA-SENT-FINISHED-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"ACK"+"\t"+"SUCCESS").getBytes("ASCII");
					// receiving finished: flush what is still buffered to disk
					Log.i("CalbeLia_PCTools_Connector","flush file into SDCard ==>");
					if(recvBuf.rdTimes>0){
						recvBuf.dataBuf.flip();
						recvBuf.fileChannel.write(recvBuf.dataBuf);
						recvBuf.dataBuf.clear();
						recvBuf.rdTimes = 0;
					}

					recvBuf.fileChannel.force(true);
					String strTmpApk = recvBuf.fileNameString;
					Log.i("CalbeLia_PCTools_Connector","flush file into SDCard <==");
					recvBuf.fileChannel.close();
					recvBuf.fileRA.close();
					recvBuf.file = null;
					recvBuf.dataBuf = null;
					recvBuf.rdTimes = 0;
					lstFileStreams.remove(strKey);


					FileInputStream fs = new FileInputStream(strTmpApk);
					FileUtils fu= new FileUtils();
					fu.write2FileFromInput("CalbeLia/", "TmpApk.apk", fs);
					fs.close();
					MAPkgManager.getMAPkgManager().InstallAppPackage(fu.getSDPATH()+"CalbeLia/TmpApk.apk");

				}
			}
		}
		return bret;
		}
	private byte[] doApkInstallFrameAck(ByteBuffer bf,String bfString) throws IOException{
		String [] strApkInfo = bfString.split("\\t");
		byte[] bret = null;
		if(strApkInfo.length <= 5 )
			bret = ("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"HeaderError").getBytes("ASCII");
		else{
			String strKey = strApkInfo[2].replace("KEYBUFFER:", "");
			if(!lstFileStreams.containsKey(strKey)){
				bret = ("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"KeyError").getBytes("ASCII");
			}
			else{
				String strOffset = strApkInfo[3].replace("OFFSET:", "");
				String strLen = strApkInfo[4].replace("FRAMELEN:", "");
				int iFlOffset = Integer.valueOf(strOffset).intValue();
				int iFlLen = Integer.valueOf(strLen).intValue();
				FileRecvBuffer recvBuf = lstFileStreams.get(strKey);

				if(iFlOffset  < 0 )
					bret = ("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"OffsetError").getBytes("ASCII");
				else if(iFlLen  < 0 )
					bret = ("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"SizeError").getBytes("ASCII");
				else if((iFlOffset + iFlLen) > recvBuf.totalFileSize)
					bret = ("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"TotalSizeError").getBytes("ASCII");
				else{
					int iDataPos = bfString.indexOf('\n');
					if(iDataPos < 0 )
						bret = ("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"FrameSizeError").getBytes("ASCII");
					else{
						iDataPos++;
						int iFrameLen = bf.limit();
						int iDataLen = iFrameLen - iDataPos;
						if(iDataLen  != iFlLen )
							bret = ("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"FrameDataError").getBytes("ASCII");
						else{
							Log.i("CalbeLia_PCTools_Connector","write file into SDCard ==>");
							ByteBuffer bftmp = ByteBuffer.wrap(bf.array(), iDataPos, iFlLen);
							if(recvBuf.rdTimes > 2046){
								recvBuf.dataBuf.put(bftmp);
								recvBuf.dataBuf.flip();
								recvBuf.fileChannel.write(recvBuf.dataBuf);
								recvBuf.dataBuf.clear();
								recvBuf.rdTimes = 0;
							}
							else{
								recvBuf.dataBuf.put(bftmp);
								recvBuf.rdTimes++;
							}
							Log.i("CalbeLia_PCTools_Connector","write file into SDCard ==> "+String.valueOf(recvBuf.rdTimes));

							recvBuf.totalRecvSize = recvBuf.totalRecvSize + iFlLen;
							Log.i("CalbeLia_PCTools_Connector","write file into SDCard <==");

							bret = ("MA-SENT-FRAME-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"ACK"+"\t"+String.valueOf(iFlOffset)+"\t"+String.valueOf(iFlLen)).getBytes("ASCII");
						}
					}
				}
			}
		}
		return bret;
	}
	private byte[] doSettingsCatchFeatures(ByteBuffer bf,String bfString) throws IOException{
		String [] strApkInfo = bfString.split("\\t");
		byte[] bret = null;
		if(strApkInfo.length != 5 )
			bret = ("MA-SEND-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"HeaderError").getBytes("ASCII");
		else{
			String strSize = strApkInfo[3].replace("APKSIZE:", "");
			int iFlSize = Integer.valueOf(strSize).intValue();
			if(iFlSize <= 0 ){
				bret = ("MA-SEND-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"NCK"+"\t"+"SizeError").getBytes("ASCII");
			}
			else{
				FileRecvBuffer recvBuf = new FileRecvBuffer();
				recvBuf.totalRecvSize = 0;
				String keyBuffer = UUID.randomUUID().toString();
				recvBuf.fileNameString = TempFilesPath()+keyBuffer+".apk";
				recvBuf.totalFileSize = iFlSize;
				Log.i("CalbeLia_PCTools_Connector","create file into SDCard ==>");
				recvBuf.file = new File(recvBuf.fileNameString);
				recvBuf.file.createNewFile();
				recvBuf.fileRA = new RandomAccessFile(recvBuf.file, "rw");
				recvBuf.fileChannel  = recvBuf.fileRA.getChannel();
				recvBuf.fileChannel.truncate(iFlSize);
				recvBuf.dataBuf = ByteBuffer.allocate(2*1024*1024);
				recvBuf.dataBuf.clear();
				recvBuf.rdTimes = 0;
				Log.i("CalbeLia_PCTools_Connector","create file into SDCard <==");
				lstFileStreams.put(keyBuffer, recvBuf);
				bret = ("MA-SEND-APK-INSTALL-PCTOOLS-PHONE-RESP"+"\t"+"ACK"+"\t"+keyBuffer+"\t"+"ClearToSend").getBytes("ASCII");
			}
		}

		return bret;
	}

}
