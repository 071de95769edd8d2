/*
 * Checks Android packages against locally stored definitions by combining the QScannerManager scan
 * with a native dex parser, and keeps per-package verdicts in static lists for a notification. The
 * process-wide instance copies the definition, description and exclusion files from raw resources
 * into the pkgbuffer directory when it is created. qVirusScanPackage runs the scanner on its own
 * thread; the listener resets the static lists at scan start and hands each entity to
 * doMaVirusScan, which runs doMAScanInternal to extract classes.dex, call maParseDexFile and map
 * detected names to descriptions. On scan finish a message to the main-looper handler posts one
 * notification, and qScanLibUpdateCheck reports update results through the same handler.
 */
package calbelia.safeguard.antivirus;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.qscanner.QScanListener;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScannerManager;
import com.tencent.tmsecure.module.update.CheckResult;
import com.tencent.tmsecure.module.update.ICheckListener;
import com.tencent.tmsecure.module.update.UpdateManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.MSNotification;

/**
 * Extends ContextWrapper around the application instance so that resources, files and the package
 * manager come from the application context.
 */
public class AntivirusManager extends ContextWrapper {
	static {
		// Runs once when the class is initialised, so the native maParseDexFile is bound before
		// any instance can call it.
		System.loadLibrary("masmsfilter");
	}

	/**
	 * Keys of the per-package result map built by doMAScanInternal and read back by doMaVirusScan
	 * and the notification code.
	 */
	public final static String APP_MAP_NAME= "app_in_mem";
	public final static String APP_MAP_LABEL= "app_in_label";
	public final static String APP_PATH= "app_path";
	public final static String APP_SCAN_DES= "app_scan_desc";
	
	/**
	 * Message codes handled by mHandler; only MSG_HIDE_CHECK_PROGRESS, MSG_NETWORK_ERROR and
	 * MSG_INSTALL_PKG_VIRUS have cases there.
	 */
	private final static int MSG_HIDE_CHECK_PROGRESS = 0;
	private final static int MSG_HIDE_UPDATE_PROGRESS = 1;
	private final static int MSG_UPDATE_PROGRESS = 2;
	private final static int MSG_NETWORK_ERROR = 3;
	private final static int MSG_INSTALL_PKG_VIRUS = 4;
	
	private Thread mScanThread;
	private CheckResult mCheckResults;
	/**
	 * Set to true once a scan thread starts and checked in onScanFinished to decide whether the
	 * result notification is posted.
	 */
	protected static boolean isNotify=false;
	/**
	 * Static lists shared across the scan: entities of type 3 go to result, other packages land in
	 * the danger or safe list; init clears all of them when a scan starts.
	 */
	public static List<QScanResultEntity> result = null;
	public static List<Map<String,String>> maScanResultSafe = null;
	public static List<Map<String,String>> maScanResultDanger = null;
	public static List<Map<String,String>> maScanResultMiddle = null;
	public static List<Map<String,String>> maScanResultLow = null;
	
	private ArrayList<Map<String, String>>		lsResult = null;
	/**
	 * 单例模式,保证当前实例在同一进程中只有一个
	 * 
	 * @return
	 */
	public static AntivirusManager getInstance() {
		// Holder idiom: the instance is built lazily on first call and the JVM
		// class-initialisation lock makes that happen once per process.
		return SingletonHolder.INSTANCE;
	}
	private static class SingletonHolder {
		public static final AntivirusManager INSTANCE = new AntivirusManager(MASafeGuard.getInstance());
	}
	
	private AntivirusManager(Context base) {
		super(base);

		// Copying the data files here means the definition files are rewritten from resources once
		// per process, before any scan can read them.
		MoveDngDBFiles();
	}
	
	/**
	 * Returns true only when all three copies succeed; the constructor ignores the result, so a
	 * failed copy surfaces later as a missing file during a scan.
	 */
	private boolean MoveDngDBFiles() {
		String strDBPath = EgnDBFilesPath();
		File dir = new File(strDBPath);
		boolean bRet = true;
		if(!dir.exists()) {
			dir.mkdir();
		}
		
		bRet &= MoveVironDefFileToLocal(R.raw.mavirondef, getPkgAnalyseBufferPath() + "/mavirondef.def");
		bRet &= MoveVironDefFileToLocal(R.raw.mavirondes, getPkgAnalyseBufferPath() + "/mavirondes.des");
		bRet &= MoveVironDefFileToLocal(R.raw.maantivirusbn, getPkgAnalyseBufferPath() + "/maantivirusbn.bin");
		
		return bRet;
	}
	
	
	
	/**
	 * Native parser: reads the extracted dex at dexFilePath, checks it against vironDefPath and
	 * writes matches to parseFilePath; doMAScanInternal treats a nonzero return as a possible hit
	 * and reads parseFilePath line by line.
	 */
	public native int maParseDexFile(String dexFilePath, 
							  String parseFilePath, 
							  String vironDefPath
		);
	
	public String  EgnDBFilesPath() {
		return  getFilesDir().getAbsolutePath() + "/data";
	}
	
	/**
	 * Copies a raw resource only when the target file is absent, so an existing file is kept and
	 * still reports true; any exception leaves the result false.
	 */
	public boolean MoveRawFileToLocal(int idRaw, String pathLocal) {
		boolean bRet = false;
		try {
			File fl = new File(pathLocal);
			if(!fl.exists()) {
				InputStream is = getResources().openRawResource(idRaw);
				FileOutputStream fos = new FileOutputStream(pathLocal); 
				byte []buffer = new byte[8192];
				int count = 0;  
				while((count = is.read(buffer, 0, 8192)) > 0) {  
				    fos.write(buffer, 0, count);   
				}
				fos.close();
				is.close();
			}
			bRet = true;
		}catch (Exception e) {
			
		}
		
		return bRet;
	}
	
	
	/**
	 * Unlike MoveRawFileToLocal this deletes and rewrites the target every time, so the local copy
	 * always matches the resource bundled with the app.
	 */
	public boolean MoveVironDefFileToLocal(int idRaw, String pathLocal) {
		
		boolean bRet = false;
		try {
			File fl = new File(pathLocal);
			if(fl.exists()) {
				fl.delete();
			}
			InputStream is = getResources().openRawResource(idRaw);
			FileOutputStream fos = new FileOutputStream(pathLocal); 
			byte []buffer = new byte[8192];
			int count = 0;  
			while((count = is.read(buffer, 0, 8192)) > 0) {  
			    fos.write(buffer, 0, count);   
			}
			fos.close();
			is.close();
				
			bRet = true;
		}catch (Exception e) {
			
		}
		
		return bRet;
	}
	
	
	/**
	 * Returns null when the package is not installed; doMaVirusScan then skips the entity.
	 */
	public PackageInfo getPackageInfo(String strPkgName) {
		PackageInfo pkinf = null;
		try {
			pkinf = mPkgManager.getPackageInfo(strPkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return pkinf;
	}
	
	/**
	 * Reads package data from an archive file that need not be installed, used for apkType 2
	 * entries.
	 */
	public PackageInfo getSDPackageInfo(String path) {
		return getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
	}
	
	/**
	 * Returns a map with package name, label, path and a description text; the text is the
	 * no-virus string unless the native parse reported hits, in which case it lists the
	 * descriptions followed by the quarantine advice.
	 */
	public Map<String, String> doMAScanInternal(PackageInfo m_strPkgPath, String path, String label) {
		if(lsResult == null) lsResult = new ArrayList<Map<String, String>>();
		lsResult.clear();
		
		String strDesDexFileRet = getPkgAnalyseBufferPath();
		String strDesDexParseFile = strDesDexFileRet;
		strDesDexParseFile += "/tempscan.mapdx";
		strDesDexFileRet += "/scanResult.mapdx";
		
		// Read exclude packages file
				HashMap<String, String> pkgsExclude = new HashMap<String, String>();
				// Each line of this file is a package name whose scan is skipped; a missing file
				// only logs and leaves the exclusion set empty.
				File flPkgsExclude = new File(getPkgAnalyseBufferPath() + "/maantivirusbn.bin");
				InputStream ipPkgsExclude = null;
				InputStreamReader rdPkgsExclude = null;
				BufferedReader brdPkgsExclude = null;

				try {
					ipPkgsExclude = new FileInputStream(flPkgsExclude);
					rdPkgsExclude = new InputStreamReader(ipPkgsExclude);
					brdPkgsExclude = new BufferedReader(rdPkgsExclude);

					try {
						String strPkgsExclude = brdPkgsExclude.readLine();
						while(strPkgsExclude != null) {
							pkgsExclude.put(strPkgsExclude, strPkgsExclude);
							strPkgsExclude = brdPkgsExclude.readLine();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
					
					try {
						brdPkgsExclude.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					try {
						rdPkgsExclude.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				
		// Read Virus Description
				File flDescription = new File(getPkgAnalyseBufferPath() + "/mavirondes.des");
				InputStream ipDescription = null;
				InputStreamReader rdDescription = null;
				BufferedReader brdDescription = null;
				Map<String,String> mpDescription = new HashMap<String,String>();

				try {
					ipDescription = new FileInputStream(flDescription);
					rdDescription = new InputStreamReader(ipDescription, "UTF-8");
					brdDescription = new BufferedReader(rdDescription);

					try {
						String strDescription = brdDescription.readLine();
						while(strDescription != null) {
							// Lines are split at the first colon, e.g. "abc:Trojan" maps "abc" to
							// "Trojan"; lines without a colon or starting with one (index 0) are
							// ignored.
							int iPosSplit = strDescription.indexOf(":");
							if(iPosSplit > 0) {
								mpDescription.put(strDescription.substring(0, iPosSplit), strDescription.substring(iPosSplit + 1));
							}
							strDescription = brdDescription.readLine();
						}
			
						brdDescription.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					try {
						rdDescription.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
						
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				
		
		// Exclude scan
		File flDexDes = new File(strDesDexFileRet);
		if(flDexDes.exists()) {
			flDexDes.delete();
		}
		int iRet = 0;
		Map<String, String> strScanPkgTemp  = new HashMap<String, String>();
		String strScanPkg = null;
		
		// An excluded package keeps iRet at 0, so no parse output is read and it gets the no-virus
		// text.
		if(!pkgsExclude.containsKey(m_strPkgPath.packageName)) {
			iRet = scanSDPkgDexInternal(path);
		}
				
		strScanPkgTemp.clear();
		Map<String, String> mpResult = new HashMap<String, String>();
		mpResult.put(APP_MAP_NAME, m_strPkgPath.packageName);
		mpResult.put(APP_MAP_LABEL, label);
		mpResult.put(APP_PATH, path);
		
		String strVtps = "";
		String strVtps1 = "";
		// When classes.dex is missing the scan returns 100000 and the parse file it deleted does
		// not exist, so the FileNotFoundException path leaves the description empty.
		if(iRet != 0) {
			FileReader frd;
			try {
		        frd = new FileReader(strDesDexParseFile);
		        BufferedReader brd = new BufferedReader(frd);;
		        try {
					strScanPkg = brd.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}
		        while(strScanPkg != null) {  
		                 // Duplicate names in the parse output are counted once; two distinct hits
		                 // A and B give "descA,descB," before the advice text is appended.
		                 if(!strScanPkgTemp.containsKey(strScanPkg)) {
		                         strScanPkgTemp.put(strScanPkg, strScanPkg);
		                         strVtps += mpDescription.get(strScanPkg) + "\n";
		                         strVtps1 += mpDescription.get(strScanPkg) + ",";
		                 }
		                try {
							strScanPkg = brd.readLine();
						} catch (IOException e) {
							e.printStackTrace();
						}
		         }
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// Empty text means nothing was recorded, which selects the no-virus string that
		// doMaVirusScan compares against.
		if(strVtps.length() <= 0) {
			strVtps = getResources().getString(R.string.ma_pkg_no_v);
			strVtps1 = getResources().getString(R.string.ma_pkg_no_v);
		}else {
			strVtps += getResources().getString(R.string.ms_av_advice_toquar);
			strVtps1 += getResources().getString(R.string.ms_av_advice_toquar);
		}
		
		// Only the comma-separated form is stored in the result map.
		mpResult.put(APP_SCAN_DES, strVtps1);
		
		return mpResult;
	}
	
	/**
	 * Follows the same steps as scanSDPkgDexInternal: extract classes.dex to the buffer, then run
	 * the native parser on it.
	 */
	private int scanPkgDexInternal(String strSrcPkgPath) {
		int iRet = 100000;
		ZipFile zf = null;
		InputStream is = null;
		FileOutputStream fos = null;
		// A path without the .apk suffix gets it appended before the archive is opened.
		if(!strSrcPkgPath.endsWith(".apk")) {
			strSrcPkgPath = strSrcPkgPath + ".apk";
		}
		
		
		String strDesDexFile = getPkgAnalyseBufferPath();
		String strDesDexParseFile = strDesDexFile;
		String strMaVironFile = getPkgAnalyseBufferPath();
 		strDesDexFile += "/tempscan.mascn";
 		strDesDexParseFile += "/tempscan.mapdx";
 		strMaVironFile += "/mavirondef.def";
		
		try {
			File flDexDes = new File(strDesDexFile);
			if(flDexDes.exists()) {
				flDexDes.delete();
			}
			
			File flDexParseDes = new File(strDesDexParseFile);
			if(flDexParseDes.exists()) {
				flDexParseDes.delete();
			}
			
			zf = new ZipFile(strSrcPkgPath);
			ZipEntry zDex = zf.getEntry("classes.dex");
			if(zDex != null) {
				is = zf.getInputStream(zDex);
				fos = new FileOutputStream(flDexDes); 
				byte []buffer = new byte[8192];
				int count = 0;  
				while((count = is.read(buffer, 0, 8192)) > 0) {  
				    fos.write(buffer, 0, count);   
				}
				fos.close();
				is.close();

				
				// parse dex scan
				iRet = maParseDexFile(strDesDexFile, strDesDexParseFile, strMaVironFile);
			}

			zf.close();
		} catch (IOException e) {
			e.printStackTrace();
			
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}				
			}
			if(is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}				
			}
			if(zf != null) {
				try {
					zf.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}				
			}
		}
		
		return iRet;
	}
	
	
	/**
	 * Returns 100000 when the archive has no classes.dex or an IOException occurs, otherwise the
	 * native parser's return value.
	 */
	private int scanSDPkgDexInternal(String strSrcPkgPath) {
		int iRet = 100000;
		ZipFile zf = null;
		InputStream is = null;
		FileOutputStream fos = null;
		if(!strSrcPkgPath.endsWith(".apk")) {
			strSrcPkgPath = strSrcPkgPath + ".apk";
		}
		
		
		String strDesDexFile = getPkgAnalyseBufferPath();
		String strDesDexParseFile = strDesDexFile;
		String strMaVironFile = getPkgAnalyseBufferPath();
 		strDesDexFile += "/tempscan.mascn";
 		strDesDexParseFile += "/tempscan.mapdx";
 		strMaVironFile += "/mavirondef.def";
		
		// Old temp and parse files are deleted first so doMAScanInternal never reads output left
		// from the previous package.
		try {
			File flDexDes = new File(strDesDexFile);
			if(flDexDes.exists()) {
				flDexDes.delete();
			}
			
			File flDexParseDes = new File(strDesDexParseFile);
			if(flDexParseDes.exists()) {
				flDexParseDes.delete();
			}
			
			// Only the classes.dex entry is extracted; other entries of the archive are not
			// examined.
			zf = new ZipFile(strSrcPkgPath);
			ZipEntry zDex = zf.getEntry("classes.dex");
			if(zDex != null) {
				is = zf.getInputStream(zDex);
				fos = new FileOutputStream(flDexDes); 
				byte []buffer = new byte[8192];
				int count = 0;  
				while((count = is.read(buffer, 0, 8192)) > 0) {  
				    fos.write(buffer, 0, count);   
				}
				fos.close();
				is.close();

				
				// parse dex scan
				iRet = maParseDexFile(strDesDexFile, strDesDexParseFile, strMaVironFile);
			}

			zf.close();
		} catch (IOException e) {
			// Closes whichever of the three streams were opened before the failure.
			e.printStackTrace();
			
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}				
			}
			if(is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}				
			}
			if(zf != null) {
				try {
					zf.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}				
			}
		}
		
		return iRet;
	}
	
	/**
	 * Creates the directory on each call when missing, so callers can write into it directly;
	 * mkdir creates only this last level under the files directory.
	 */
	public String getPkgAnalyseBufferPath() {
		String strRet =  getFilesDir().getAbsolutePath() + "/pkgbuffer";
		File dir = new File(strRet);
		if(!dir.exists()) {
			dir.mkdir();
		}
		
		return strRet;		
	}
	
	/**
	 * Falls back to the package name itself when the package is not installed.
	 */
	public String getPackageLable(String strPkgName) {
		String strLabel = strPkgName;
		try {
			ApplicationInfo apif=mPkgManager.getApplicationInfo(strPkgName, PackageManager.GET_META_DATA);
			strLabel = (String)mPkgManager.getApplicationLabel(apif);
		} catch (PackageManager.NameNotFoundException e) {
		}
	
		return strLabel;
	}
	
	
	public Drawable getPackageIcon(String strPkgName, String path) {
		Drawable icn = null;
		try {
			icn = mPkgManager.getApplicationIcon(strPkgName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// For a file that is not installed, the archive's sourceDir and publicSourceDir must point
		// at the file so loadIcon can read its resources.
		if(icn == null){
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if(info != null){
		       ApplicationInfo appInfo = info.applicationInfo;
		       appInfo.sourceDir = path;
		       appInfo.publicSourceDir = path;
		       icn = appInfo.loadIcon(pm);
			}
		}
		
		return icn;
	}
	
	
	/**
	 * installContext is stored but scanning and notification use the application context.
	 */
	public void qVirusScanPackage(final List<String> packageName, Context installContext) {
		install = installContext;
		// A new scan thread starts only when none exists, the previous one has finished, or
		// isScanning is false. isScanning stays true from the start of a scan until its
		// onScanFinished or onScanCanceled callback has returned.
		if((mScanThread == null) || (mScanThread.isAlive() == false) || (!isScanning)) {
			isScanning = true;
			mScanThread = new Thread() {
				@Override
				public void run() {
					mQScannerMananger.scanPackages(packageName, new MyQScanListener(), false);
				}
			};
			mScanThread.start();
			// Set after start, so onScanFinished can run before it only if the scan completes
			// almost instantly.
			isNotify=true;
		}
		
	}
	
	
	private UpdateManager mUpdateManager = ManagerCreator.getManager(UpdateManager.class);
	private QScannerManager mQScannerMananger = ManagerCreator.getManager(QScannerManager.class);
	private PackageManager mPkgManager = getPackageManager();
	/**
	 * Written by the listener callbacks and read by qVirusScanPackage on the calling thread, hence
	 * volatile.
	 */
	private volatile boolean isScanning = false;
	private boolean isProgressShow = false;
	/**
	 * Lets a network error suppress the next update-finished toast; the hide message resets it to
	 * true.
	 */
	private boolean isUpdate = true;
	private Context install;
	
	/**
	 * Callbacks both scan-progress kinds into doMaVirusScan and drives isScanning and the final
	 * notification.
	 */
	private class MyQScanListener extends QScanListener {
		@Override
		public void onCloudScan() {
			super.onCloudScan();
		}
		@Override
		public void onCloudScanError(int errorCode) {
			super.onCloudScanError(errorCode);
		}
		@Override
		public void onPackageScanProgress(int progress, QScanResultEntity entity) {
			super.onPackageScanProgress(progress, entity);
			doMaVirusScan(entity);
		}
		@Override
		public void onScanCanceled() {
			super.onScanCanceled();
			// Clearing the flag lets the next qVirusScanPackage start a new scan even if the old
			// thread is still alive.
			isScanning = false;
		}
		@Override
		public void onScanContinue() {
			super.onScanContinue();
		}
		@Override
		public void onScanFinished(ArrayList<QScanResultEntity> results) {
			super.onScanFinished(results);

			if(isNotify){
					try {
						// Waits two seconds on the scanner's callback thread before the
						// notification message is posted.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = Message.obtain(mHandler, MSG_INSTALL_PKG_VIRUS);
					msg.sendToTarget();
			}
			isScanning = false;
		}
		@Override
		public void onScanPaused() {
			super.onScanPaused();
		}
		@Override
		public void onScanStarted() {
			super.onScanStarted();
			// Resets the static result lists at the start of each scan so results from the
			// previous run are not reported again.
			init();
		}
		@Override
		public void onSdcardScanProgress(int progress, QScanResultEntity entity) {
			super.onSdcardScanProgress(progress, entity);
		  doMaVirusScan(entity);
		}
	}

	/**
	 * Sorts one scan entity: type 3 entities are kept as is, other packages are rescanned locally
	 * and classed as safe or dangerous by their description.
	 */
	private void doMaVirusScan(QScanResultEntity re){
		if(re.type == 3){
			result.add(re);
		}else{
			PackageInfo pInfo;
			Map<String, String> maScanInfo = null;
			String appLabel=re.softName;
			// apkType 0 and 1: installed packages, 2: package file on the SD card
			if(re.apkType==0||re.apkType==1){
				pInfo = getPackageInfo(re.packageName);
				// Packages that cannot be resolved are dropped without touching any list.
				if(pInfo == null) return;
				maScanInfo = doMAScanInternal(pInfo,re.path,appLabel);
				maScanInfo.put("apkType", String.valueOf(re.apkType));
			}else if(re.apkType==2){
				String sdpath = re.path;
				pInfo = getSDPackageInfo(sdpath);
				if(pInfo == null) return;
				maScanInfo = doMAScanInternal(pInfo,sdpath,appLabel);
				maScanInfo.put("apkType", String.valueOf(re.apkType));
			}
			// The decision compares the stored text with the no-virus string, so both must come
			// from the same resource.
			String detail = maScanInfo.get(AntivirusManager.APP_SCAN_DES);
			// A package the scan detected (any description but the no-virus text) is dangerous.
			if(!detail.equals(getResources().getString(R.string.ma_pkg_no_v))){
				
				maScanResultDanger.add(maScanInfo);
			} else{
				maScanResultSafe.add(maScanInfo);
			} 
			
		}
	};
	
	/**
	 * Bound to the application's main looper so toasts and notifications run on the UI thread
	 * whatever thread sends the message.
	 */
	private Handler mHandler = new Handler(MASafeGuard.getInstance().getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_CHECK_PROGRESS:
				if(isUpdate){
					Toast.makeText(MASafeGuard.getInstance(), getResources().getString(R.string.ms_av_updata_end), 3000).show();
				}
				isUpdate=true;
				break;
			case MSG_NETWORK_ERROR:
				Toast.makeText(MASafeGuard.getInstance(), getResources().getString(R.string.ms_av_updata_netfail), 3000).show();
				isUpdate=false;
				break;
			case MSG_INSTALL_PKG_VIRUS:
				// Only one notification is posted, chosen in order: type 3 entities, then
				// dangerous packages, then safe ones; nothing is posted when all three lists are
				// empty.
				if(result.size()>0){
					MSNotification.getInstance().notifyPkgScanResult(result);
				}else if(maScanResultDanger.size()>0){
					MSNotification.getInstance().notifyPkgScanResult(maScanResultDanger,false);
				}else if(maScanResultSafe.size()>0){
					MSNotification.getInstance().notifyPkgScanResult(maScanResultSafe,true);
				}
				
			}

		}
	};
	
	/**
	 * Creates the static lists on first use and clears them afterwards, so references held
	 * elsewhere stay valid across scans.
	 */
	private void init() {
		if(result==null)result = new ArrayList<QScanResultEntity>();
		else result.clear();
		if(maScanResultDanger==null) maScanResultDanger = new ArrayList<Map<String,String>>();
		else maScanResultDanger.clear();
		if(maScanResultMiddle==null) maScanResultMiddle = new ArrayList<Map<String,String>>();
		else maScanResultMiddle.clear();
		if(maScanResultLow==null) maScanResultLow = new ArrayList<Map<String,String>>();
		else maScanResultLow.clear();
		if(maScanResultSafe==null) maScanResultSafe = new ArrayList<Map<String,String>>();
		else maScanResultSafe.clear();
		
	}

	
	/**
	 * 检查当前的掠影库版本是否需要更新
	 */
	public void qScanLibUpdateCheck (Context base) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Check results are stored in mCheckResults; each check event is forwarded to the
				// handler as a network-error message with the event in arg1.
				mUpdateManager.check(8, 
			            new ICheckListener() {
							@Override
							public void onCheckFinished(CheckResult result) {
								mCheckResults = result;
							}
							@Override
							public void onCheckEvent(int event) {
								Message msg = Message.obtain(mHandler, MSG_NETWORK_ERROR);
								msg.arg1 = event;
								msg.sendToTarget();
							}
							@Override
							public void onCheckStarted() {
							}
							@Override
							public void onCheckCanceled() {
							}
						});
				// Sent after check returns; if a network-error message was queued first, isUpdate
				// is false and this message skips the finished toast.
				mHandler.sendEmptyMessage(MSG_HIDE_CHECK_PROGRESS);
			}
		}).start();			
	}
	
	/**
	 * 返回当前设备上所有安装的应用包名
	 */
	public ArrayList<String> getAllInstalledPkgName() {
		ArrayList<String> ls = new ArrayList<String>();
		List<PackageInfo> PkgList = mPkgManager.getInstalledPackages(0);
		Iterator<PackageInfo> itr = PkgList.iterator();
		while(itr.hasNext()) {
			PackageInfo itpif = itr.next();
			
			// Null entries in the installed list are skipped rather than added.
			if(itpif != null) {
				ls.add(itpif.packageName);
			}
		}		
		
		return ls;
	}
	
}
