/*
 * Runs an external package scanner and signature update checker behind one shared instance, and
 * adds its own local pass over each reported package. That pass copies definition files from raw
 * resources into the app's private pkgbuffer directory. It extracts the package's classes.dex and
 * runs it through the native maParseDexFile. qVirusScanPackage starts the scanner on a worker
 * thread. The listener calls init when the scan starts, then doMaVirusScan for each entity, which
 * keeps the entity in result or files a map from doMAScanInternal into the static danger or safe
 * list. When the scan finishes, a message to the main-looper handler picks which list becomes a
 * notification, and fixed temp file names in pkgbuffer are reused by every scan.
 */
package com.calbelia.safeguard.antivirus;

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
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.common.MSNotification;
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

/**
 * Extends ContextWrapper so resources, the files directory and the package manager all come from
 * the application context passed in at construction.
 */
public class AntivirusManager extends ContextWrapper {
	/**
	 * The holder class creates the instance on the first getInstance call, and class
	 * initialisation makes that creation thread-safe. Because the constructor copies the
	 * definition files, that first call also does file I/O.
	 */
	static private  class SingletonHolder {
		public static final AntivirusManager INSTANCE = new AntivirusManager(MASafeGuard.getInstance());
	}
	public static AntivirusManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	/**
	 * Message codes for mHandler. Only codes 0, 3 and 4 have cases there, so messages 1 and 2
	 * reach default and do nothing.
	 */
	private static final int MSG_HIDE_CHECK_PROGRESS = 0;
	private static final int MSG_HIDE_UPDATE_PROGRESS = 1;
	private static final int MSG_UPDATE_PROGRESS = 2;
	private static final int MSG_NETWORK_ERROR = 3;
	private static final int MSG_INSTALL_PKG_VIRUS = 4;
	/**
	 * qVirusScanPackage sets this when it starts a scan, and onScanFinished posts the result
	 * notification only while it is true.
	 */
	protected static boolean isNotify = false;
	/**
	 * Keys of the map built by doMAScanInternal and read back by the notification code.
	 */
	public static final String APP_MAP_NAME = "app_in_mem";
	public static final String APP_MAP_LABEL = "app_in_label";
	public static final String APP_PATH = "app_path";
	public static final String APP_SCAN_DES = "app_scan_desc";
	
    private ArrayList<Map<String, String>> lsResult = null ;
    private boolean isScanning = false;
    private boolean isProgressShow = false;
    /**
     * Set false by a MSG_NETWORK_ERROR message and read by MSG_HIDE_CHECK_PROGRESS. After an event
     * message, the following message 0 skips the update-finished toast and sets the flag back to
     * true for the next check.
     */
    private boolean isUpdate=true;
    
	/**
	 * Shared by every caller. They stay null until the first scan's onScanStarted runs init, and
	 * doMaVirusScan fills only Danger and Safe.
	 */
	static public List<Map<String,String>> maScanResultDanger;
	static public List<Map<String,String>> maScanResultMiddle;
	static public List<Map<String,String>> maScanResultLow;
	static public List<Map<String,String>> maScanResultSafe;
	
    static {
        // Loads the native library behind maParseDexFile during class initialisation, so a missing
        // library fails before any instance exists.
        System.loadLibrary("masmsfilter");
    }
    
    /**
     * Bound to the main looper, so toasts and notifications run on the UI thread even though the
     * scanner and update threads post the messages.
     */
    private Handler mHandler = new Handler(MASafeGuard.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what ) {
            case MSG_HIDE_CHECK_PROGRESS:
                if(AntivirusManager.this.isUpdate){
                    Toast.makeText(MASafeGuard.getInstance(), 
                            getResources().getString(R.string.ms_av_updata_end), 
                            3000) .show();
                }
                isUpdate=true;
                break ;
            case MSG_NETWORK_ERROR:
                Toast.makeText(MASafeGuard.getInstance(), 
                        getResources().getString(R.string.ms_av_updata_netfail), 
                            3000) .show();
                isUpdate=false;
                break ;
            case MSG_INSTALL_PKG_VIRUS:
            	// Only one notification is shown, picked in order: raw type-3 entities first, then
            	// the danger list, then the safe list. For example, with result empty and two maps
            	// in maScanResultDanger, the danger list is sent with false.
            	if(result.size() > 0){
            		MSNotification.getInstance().notifyPkgScanResult(result);
            	}else{
	            	if(maScanResultDanger.size() > 0){
	            		MSNotification.getInstance().notifyPkgScanResult(maScanResultDanger,false);
	            	}else{	            		
	            		if(maScanResultSafe.size() > 0){
	            			MSNotification.getInstance().notifyPkgScanResult(maScanResultSafe,true);
	            		}
	            	}
            	}
            default:
                break;
            }
        }
    };
    private Thread mScanThread;
    private QScannerManager mQScannerMananger;
    private UpdateManager mUpdateManager;
    private CheckResult mCheckResults;
    private PackageManager mPkgManager;
    private Context install;
    
    private AntivirusManager(Context base) {
      super(base);
      // Both managers are obtained before MoveDngDBFiles, and the constructor runs once per
      // process through the singleton holder.
      mQScannerMananger =  ManagerCreator.getManager(QScannerManager.class);
      mUpdateManager = ManagerCreator.getManager(UpdateManager.class);
      mPkgManager = getPackageManager();
      MoveDngDBFiles();
    }

// private method
	private boolean MoveDngDBFiles(){
		String strDBPath = EgnDBFilesPath();
		File dir = new File(strDBPath);		 
		if( !dir.exists()) {
			dir.mkdir();
		}
		
		boolean  bRet = true;
		bRet &= MoveVironDefFileToLocal(R.raw.mavirondef, getPkgAnalyseBufferPath() + "/mavirondef.def");
		bRet &= MoveVironDefFileToLocal(R.raw.mavirondes, getPkgAnalyseBufferPath() + "/mavirondes.des");
		bRet &= MoveVironDefFileToLocal(R.raw.maantivirusbn, getPkgAnalyseBufferPath() + "/maantivirusbn.bin");
		return bRet;
    }
	
	/**
	 * Resolves to a "data" folder inside the app's private files directory.
	 */
	public String EgnDBFilesPath() {
		return getFilesDir().getAbsolutePath()+"/"+"data";
	}
			
	/**
	 * Unlike MoveVironDefFileToLocal, this keeps an existing file untouched and reports true for
	 * it. Any exception during the copy returns false.
	 */
	public boolean MoveRawFileToLocal(int idRaw, String pathLocal) {
		boolean bRet = false;
		try {
			File fl = new File(pathLocal);
			if( fl.exists() )
			{
				bRet = true;
			}
			else
			{
				InputStream is = getResources().openRawResource(idRaw);
				FileOutputStream fos;
				fos = new FileOutputStream(pathLocal);

				int count = 0;
				byte[] buffer = new byte[8*1024];
				// read returns -1 at end of stream, so the loop ends there and only count bytes of
				// each buffer are written.
				while( (count = is.read(buffer, 0, 8*1024)) > 0 ) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				bRet = true;
			}
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Deletes any existing file first, so every construction refreshes the local copy from the
	 * packaged resource. Any exception returns false.
	 */
	public boolean MoveVironDefFileToLocal(int idRaw, String pathLocal)
	{
		boolean bRet = false;
		try {
			File fl = new File(pathLocal);
			if( fl.exists() ) {
				fl.delete();
			}
					
			InputStream is = getResources().openRawResource(idRaw);
			FileOutputStream fos;
			fos = new FileOutputStream(pathLocal);
	
			int count = 0;
			byte[] buffer = new byte[8*1024];
			while( (count = is.read(buffer, 0, 8*1024)) > 0 ) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
			bRet = true;
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Returns null when the package is not installed, and doMaVirusScan then drops that entity.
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
	 * Parses the archive file at path directly; the result can be null when the file is not a
	 * readable package.
	 */
	public PackageInfo getSDPackageInfo(String path){
		return getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
	}
	
	
	/**
	 * Builds the scan map for one package. It loads the exclusion list, one package name per line,
	 * from maantivirusbn.bin. It loads descriptions from mavirondes.des as key:value lines. Unless
	 * the package is excluded, it runs the native dex scan and turns each distinct line of
	 * tempscan.mapdx into its description. The returned map holds name, label, path and the joined
	 * description text.
	 */
	public Map<String,String> doMAScanInternal(PackageInfo m_strPkgPath,String path,String label){
		if(lsResult == null){
			lsResult = new ArrayList<Map<String,String>>();
		}
		lsResult.clear();

        // Both names point into pkgbuffer. tempscan.mapdx is the same output file that
        // scanSDPkgDexInternal hands to the native parser.
        String strDesDexFileRet = getPkgAnalyseBufferPath();
        String strDesDexParseFile = strDesDexFileRet;

        strDesDexParseFile += "/tempscan.mapdx";
        strDesDexFileRet += "/scanResult.mapdx";
        
        Map<String,String> pkgsExclude = new HashMap<String,String>();
	    File flPkgsExclude = new File( getPkgAnalyseBufferPath() + "/maantivirusbn.bin");
    	try {
    		// A missing exclusion file is only logged, which leaves pkgsExclude empty so every
    		// package gets scanned.
    		InputStreamReader rdPkgsExclude = new InputStreamReader(new FileInputStream(flPkgsExclude));
    	    BufferedReader brdPkgsExclude = new BufferedReader(rdPkgsExclude);
    	    String strPkgsExclude = null;
    	    try {
        	    strPkgsExclude = brdPkgsExclude.readLine();
        	    while( strPkgsExclude != null ) {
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
        
        File flDescription = new File(getPkgAnalyseBufferPath() + "/mavirondes.des");
        Map<String,String> mpDescription = new HashMap<String,String>();
    	try {
    		InputStreamReader rdDescription = new InputStreamReader(new FileInputStream(flDescription),"UTF-8");
    	    BufferedReader brdDescription = new BufferedReader(rdDescription);
    	    String strDescription = null;
    	    try {
    	    	strDescription = brdDescription.readLine();
				while( strDescription != null ) {
					// Splits at the first colon: "abc:text" stores key "abc" with value "text". A
					// line with no colon or a leading colon (position 0) is skipped.
					int iPosSplit = strDescription.indexOf(":");
					if( iPosSplit > 0 ) {
						mpDescription.put(strDescription.substring(0, iPosSplit), strDescription.substring(iPosSplit+1));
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

        // Stays 0 when the package is excluded, which skips the result-file read, so the
        // description becomes the no-virus string.
        int iRet = 0;
        
        // Clears scanResult.mapdx left over from an earlier call.
        File flDexDes = new File(strDesDexFileRet);
		if( flDexDes.exists() ) {
			flDexDes.delete();
		}
		
	    Map<String,String> strScanPkgTemp = new HashMap<String,String>();
	    
		strScanPkgTemp.clear();
		
		Map<String,String> mpResult = new HashMap<String,String>();
        String strScanPkg = null;
		
		// packages listed in the exclusion file are not scanned
		if( !pkgsExclude.containsKey(m_strPkgPath.packageName) ) {
			// Returns 100000 when the archive has no classes.dex or an IOException occurs. Being
			// non-zero, that still enters the read below. The parse file was already deleted, so
			// FileNotFoundException is caught and strVtps stays empty.
			iRet = scanSDPkgDexInternal(path);
		}	
		
		mpResult.put(APP_MAP_NAME, m_strPkgPath.packageName);
		mpResult.put(APP_MAP_LABEL, label);
		mpResult.put(APP_PATH, path);

		String strVtps = "";
		String strVtps1 = "";
		
		if( iRet != 0 ) {
			try {
                FileReader frd = new FileReader(strDesDexParseFile);
                BufferedReader brd = new BufferedReader(frd);
                
                try {
					strScanPkg = brd.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}
                
                while( strScanPkg != null ) {
                	// strScanPkgTemp collapses repeated lines, so each description appears once
                	// even if the parser reports it several times.
                	if( !strScanPkgTemp.containsKey(strScanPkg) ) {
                		strScanPkgTemp.put(strScanPkg, strScanPkg);
                		strVtps = strVtps + mpDescription.get(strScanPkg) + "\n";
                		// Two distinct hits A and B give "descA,descB," here, and the advice
                		// string is then appended after the last comma.
                		strVtps1 = strVtps1 + mpDescription.get(strScanPkg) + ",";
                	}
                	
                	try {
						strScanPkg = brd.readLine();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
                try {
                    brd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
		}

		// An empty strVtps means no hit was read, so the stored text is the no-virus resource
		// string. Otherwise the quarantine advice is appended to both texts.
		if( strVtps.length() <= 0 ) {
			getResources().getString(R.string.ma_pkg_no_v);
			strVtps1 = getResources().getString(R.string.ma_pkg_no_v);
			

		} else {
			strVtps = strVtps + getResources().getString(R.string.ms_av_advice_toquar);
			strVtps1 = strVtps1 + getResources().getString(R.string.ms_av_advice_toquar);
		}

		// Only the comma-joined variant is stored, and doMaVirusScan searches it for the action
		// strings.
		mpResult.put(APP_SCAN_DES, strVtps1);

		
		return mpResult;
	}

	/**
	 * Follows the same steps as scanSDPkgDexInternal below and returns the same values.
	 */
	private int scanPkgDexInternal(String strSrcPkgPath){
		// Returned unchanged when the archive has no classes.dex entry or an IOException occurs.
		int iRet = 100000;

        ZipFile zf = null;
        InputStream is = null;
        FileOutputStream fos = null;

        // A path "foo" becomes "foo.apk", while "x.apk" is kept unchanged.
        if( !strSrcPkgPath.endsWith(".apk") ) {
        	strSrcPkgPath += ".apk";
        }

        String strDesDexFile = getPkgAnalyseBufferPath();
        String strDesDexParseFile = strDesDexFile;
        String strMaVironFile = getPkgAnalyseBufferPath();

        strDesDexFile += "/tempscan.mascn";
        strDesDexParseFile += "/tempscan.mapdx";
        strMaVironFile += "/mavirondef.def";

        try {
        	File flDexDes = new File(strDesDexFile);
    		// Old temp files are removed first, so output left by the previous package cannot be
    		// parsed as this one's.
    		if( flDexDes.exists() ) {
    			flDexDes.delete();
    		}
    		
            File flDexParseDes = new File(strDesDexParseFile);
			if( flDexParseDes.exists() ) {
				flDexParseDes.delete();
			}
    		
            zf = new ZipFile(strSrcPkgPath);
            ZipEntry zDex = zf.getEntry("classes.dex");
            if (zDex != null) {
                is = zf.getInputStream(zDex);
                byte[] newBuf = new byte[8 * 1024];
                fos = new FileOutputStream(flDexDes);
                int count = 0;
                while ((count = is.read(newBuf, 0, 8 * 1024)) > 0) {
                    fos.write(newBuf, 0, count);
                }
                fos.close();
                is.close();
                // The native parser receives the extracted dex, the output path later read by
                // doMAScanInternal, and the definitions file, and its return value becomes the
                // method's result.
                iRet = maParseDexFile(strDesDexFile, strDesDexParseFile, strMaVironFile);
            }
            zf.close();
        } catch (IOException e) {
        	e.printStackTrace();
	        if( fos != null ) {
	            try {
	    			fos.close();
	    		} catch (IOException e1) {
	    			e1.printStackTrace();
	    		}        	
	        }
	        
	        if( is != null ) {
	        	try {
	    			is.close();
	    		} catch (IOException e1) {
	    			e1.printStackTrace();
	    		}
	        }
	        
	        if( zf != null ) {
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
	 * Extracts classes.dex from the archive at the given path into tempscan.mascn, then hands it
	 * to maParseDexFile.
	 */
	private int scanSDPkgDexInternal(String strSrcPkgPath){
		
		int iRet = 100000;

        ZipFile zf = null;
        InputStream is = null;
        FileOutputStream fos = null;

        // A path "foo" becomes "foo.apk", while "x.apk" is kept unchanged.
        if( !strSrcPkgPath.endsWith(".apk") ) {
        	strSrcPkgPath += ".apk";
        }

        String strDesDexFile = getPkgAnalyseBufferPath();
        String strDesDexParseFile = strDesDexFile;
        String strMaVironFile = getPkgAnalyseBufferPath();

        strDesDexFile += "/tempscan.mascn";
        strDesDexParseFile += "/tempscan.mapdx";
        strMaVironFile += "/mavirondef.def";

        try {
        	File flDexDes = new File(strDesDexFile);
    		// Old temp files are removed first, so output left by the previous package cannot be
    		// parsed as this one's.
    		if( flDexDes.exists() ) {
    			flDexDes.delete();
    		}
    		
            File flDexParseDes = new File(strDesDexParseFile);
			if( flDexParseDes.exists() ) {
				flDexParseDes.delete();
			}
    		
            zf = new ZipFile(strSrcPkgPath);
            ZipEntry zDex = zf.getEntry("classes.dex");
            if (zDex != null) {
                is = zf.getInputStream(zDex);
                byte[] newBuf = new byte[8 * 1024];
                fos = new FileOutputStream(flDexDes);
                int count = 0;
                while ((count = is.read(newBuf, 0, 8 * 1024)) > 0) {
                    fos.write(newBuf, 0, count);
                }
                fos.close();
                is.close();
                // The native parser receives the extracted dex, the output path later read by
                // doMAScanInternal, and the definitions file, and its return value becomes the
                // method's result.
                iRet = maParseDexFile(strDesDexFile, strDesDexParseFile, strMaVironFile);
            }
            zf.close();
        } catch (IOException e) {
        	e.printStackTrace();
	        if( fos != null ) {
	            try {
	    			fos.close();
	    		} catch (IOException e1) {
	    			e1.printStackTrace();
	    		}        	
	        }
	        
	        if( is != null ) {
	        	try {
	    			is.close();
	    		} catch (IOException e1) {
	    			e1.printStackTrace();
	    		}
	        }
	        
	        if( zf != null ) {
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
	 * Creates pkgbuffer on demand at every call. mkdir creates only this last folder, inside the
	 * app's files directory.
	 */
	public String getPkgAnalyseBufferPath() {
		String strRet = getFilesDir().getAbsolutePath()+"/"+ "pkgbuffer";
    	File bufdir = new File(strRet);
    	if(!bufdir.exists()) {
    		bufdir.mkdir();
    	}

    	return strRet;
	}
	
// public method
	public String getPackageLable(String strPkgName){
		// Falls back to the package name itself when the package is not installed.
		String strLabel = strPkgName;
		try {
		ApplicationInfo apif = mPkgManager.getApplicationInfo(strPkgName, PackageManager.GET_META_DATA);
		strLabel = (String)mPkgManager.getApplicationLabel(apif);
		} catch (PackageManager.NameNotFoundException e) {
		}
    	return strLabel;
    }
	/**
	 * Tries the installed package's icon first. For a package that is not installed, it points
	 * sourceDir and publicSourceDir at the archive so loadIcon can read the icon from that file.
	 * Returns null if both attempts fail.
	 */
	public Drawable getPackageIcon(String strPkgName,String path){
		Drawable icn = null;
		try {
			icn = mPkgManager.getApplicationIcon(strPkgName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if(icn == null){
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if(info != null){
				ApplicationInfo appInfo= info.applicationInfo;
				appInfo.sourceDir = path;
				appInfo.publicSourceDir= path;
				icn = appInfo.loadIcon(pm);
			}
		}
    	return icn;
    }
	/**
	 * Scans the given packages on a background thread.
	 **/
	public void qVirusScanPackage(final List<String> packageName,Context install) {
		// Kept in a field; this class does not read it again.
		this.install = install;
	    // A new scan thread starts only if none exists, the previous one has died, or isScanning
	    // is false; isScanning is true while a scan thread is running its scan.
	    if ((this.mScanThread == null) || (!this.mScanThread.isAlive()) || (!this.isScanning)) {
	      this.mScanThread = new Thread() {
	        public void run() {
	        	try {
	        		mQScannerMananger.scanPackages(packageName, new MyQScanListener(),false);
	        	} finally {
	        		// The finally block clears isScanning even when scanPackages throws, so a
	        		// later call can start a new thread.
	        		isScanning = false;
	        	}
	      }
	    };
	    // Set before start, so a second call right after this one sees a live thread with
	    // isScanning true and returns without starting another scan.
	    this.isScanning = true;
	    this.mScanThread.start();
	    // Arms the notification that onScanFinished sends when this scan ends.
	    isNotify = true;
	    }
	}
	
	  /**
	   * Runs on the scanner's callback thread for every entity. Type 3 entities are kept as-is in
	   * result. Other entities get a local scan: apkType 0 or 1 as installed packages, and apkType
	   * 2 as an archive at re.path. The map lands in the danger list if its description contains
	   * any of four action strings, otherwise in the safe list.
	   */
	  private void doMaVirusScan(QScanResultEntity re)
	  {
	    if (re.type == 3)
	    {
	      result.add(re);
	    }
	    else
	    {
	      Map<String, String> maScanInfo = null;
	        String appLabel = re.softName;
	        PackageInfo pInfo = null;
	        if ((re.apkType == 0) || (re.apkType == 1))
	        {
	        	pInfo = getPackageInfo(re.packageName);
	        	if (pInfo == null) {
	        		return;
	        	}
	        	maScanInfo = doMAScanInternal(pInfo, re.path, appLabel);
	        	maScanInfo.put("apkType", String.valueOf(re.apkType));
	        }
	        else if (re.apkType == 2)
	        {
	        	String sdpath = re.path;
	        	pInfo = getSDPackageInfo(sdpath);
	        	if (pInfo == null) {
	        		pInfo = new PackageInfo();
	        		pInfo.packageName = re.packageName;
	        	}
	        	maScanInfo = doMAScanInternal(pInfo, sdpath, appLabel);
	        	maScanInfo.put("apkType", String.valueOf(re.apkType));
	        }
	        // If apkType is not 0, 1 or 2, maScanInfo stays null and this line throws. For apkType
	        // 2 a null archive info is replaced by one holding only the entry's package name.
	        String detail = maScanInfo.get("app_scan_desc");
	        // Example: a description containing the send-SMS action text matches the first test
	        // and goes to maScanResultDanger; text matching none of the four goes to
	        // maScanResultSafe.
	        if ((detail.contains(getResources().getString(R.string.app_action_send_sms))) 
	        		|| (detail.contains(getResources().getString(R.string.app_action_out_call))) 
	        		|| (detail.contains(getResources().getString(R.string.app_action_get_phoneNum))) 
	        		|| (detail.contains(getResources().getString(R.string.app_action_get_imei))))
	        {
	          maScanResultDanger.add(maScanInfo);
	        }
	        else
	        {
	          maScanResultSafe.add(maScanInfo);
	        }
	    }
	  }
	  /**
	   * Null until init runs when the first scan starts; it holds the type-3 entities reported
	   * during the scan.
	   */
	  public static List<QScanResultEntity> result = null;
	  /**
	   * Forwards every callback to the base class. Only start, progress and finish do extra work
	   * here.
	   */
	  private class MyQScanListener extends QScanListener
	  {
	    public void onCloudScan()
	    {
	      super.onCloudScan();
	    }
	    
	    public void onCloudScanError(int errorCode)
	    {
	      super.onCloudScanError(errorCode);
	    }
	    
	    public void onPackageScanProgress(int progress, QScanResultEntity entity)
	    {
	      super.onPackageScanProgress(progress, entity);
	      AntivirusManager.this.doMaVirusScan(entity);
	    }
	    
	    public void onScanCanceled()
	    {
	      super.onScanCanceled();
	    }
	    
	    public void onScanContinue()
	    {
	      super.onScanContinue();
	    }
	    
	    public void onScanFinished(ArrayList<QScanResultEntity> results)
	    {
	      super.onScanFinished(results);
	      // The notification goes out only when isNotify is set. It is posted after a two-second
	      // sleep on the scanner's callback thread.
	      if(AntivirusManager.isNotify){
	        try
	        {
	          Thread.sleep(2000L);
	        }
	        catch (InterruptedException e)
	        {
	          e.printStackTrace();
	        }
	        Message msg = Message.obtain(mHandler, MSG_INSTALL_PKG_VIRUS);
	        msg.sendToTarget();
	      }
	    }
	    
	    public void onScanPaused()
	    {
	      super.onScanPaused();
	    }
	    
	    public void onScanStarted()
	    {
	      super.onScanStarted();
	      // Clears results from any earlier scan before this scan's progress callbacks add to
	      // them.
	      AntivirusManager.this.init();
	    }
	    
	    public void onSdcardScanProgress(int progress, QScanResultEntity entity)
	    {
	      super.onSdcardScanProgress(progress, entity);
	      AntivirusManager.this.doMaVirusScan(entity);
	    }
	    
	    private MyQScanListener() {}
	  }
	  
	  
	  /**
	   * Creates each of the five shared lists on the first call and clears them on later calls.
	   * doMaVirusScan and the handler read these lists without null checks, so init must run
	   * first.
	   */
	  private void init()
	  {
	    if (result == null) {
	      result = new ArrayList();
	    } else {
	      result.clear();
	    }
	    if (maScanResultDanger == null) {
	      maScanResultDanger = new ArrayList();
	    } else {
	      maScanResultDanger.clear();
	    }
	    if (maScanResultMiddle == null) {
	      maScanResultMiddle = new ArrayList();
	    } else {
	      maScanResultMiddle.clear();
	    }
	    if (maScanResultLow == null) {
	      maScanResultLow = new ArrayList();
	    } else {
	      maScanResultLow.clear();
	    }
	    if (maScanResultSafe == null) {
	      maScanResultSafe = new ArrayList();
	    } else {
	      maScanResultSafe.clear();
	    }
	  }
	   /**
	    * 特征库升级检测
	    * @param base
	    */
	public void qScanLibUpdateCheck(Context base)
	{
		 // Runs the check off the calling thread. Each check event is posted with code 3, which
		 // the handler shows as a network failure without reading arg1. Once check returns,
		 // message 0 shows the finished toast unless an event message has already cleared
		 // isUpdate.
		 new Thread(new Runnable()
		 {
		   public void run()
		    {
		      AntivirusManager.this.mUpdateManager.check(8, new ICheckListener()
		      {
		        public void onCheckCanceled() {}
		        
		        public void onCheckEvent(int event)
		        {
		          Message msg = Message.obtain(AntivirusManager.this.mHandler, 3);
		          msg.arg1 = event;
		          msg.sendToTarget();
		        }
		        
		        public void onCheckFinished(CheckResult result)
		        {
		          // Keeps the last check result in a field.
		          AntivirusManager.this.mCheckResults = result;
		        }
		        
		        public void onCheckStarted() {}
		      });
		      AntivirusManager.this.mHandler.sendEmptyMessage(0);
		    }
		    }).start();
	}
	
	  /**
	   * Collects the package name of every installed package and skips null entries; this list can
	   * serve as input to qVirusScanPackage.
	   */
	  public ArrayList<String> getAllInstalledPkgName()
	  {
	    ArrayList<String> ls = new ArrayList<String>();
	    Iterator<PackageInfo> itr = mPkgManager.getInstalledPackages(0).iterator();
	    PackageInfo itpif = null;
	    
	    while (itr.hasNext())
	    {
	      itpif = itr.next();
	      if (itpif != null) {
	        ls.add(itpif.packageName);
	      }
	    }
	    return ls;
	  }
// native
    public native int maParseDexFile(String strDesDexFile,String strDesDexParseFile,String strMaVironFile);
}
