/*
 * Runs shell commands through su. Each helper starts an su process and writes the command followed
 * by an "exit" line. One helper collects every stdout line, the other reports whether su exited
 * with status 0. haveRoot probes for root with a trivial echo, and getInstance keeps one
 * process-wide instance wrapping the first Context it was given.
 */
package com.calbelia.CalbeLia;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MAPermissions extends ContextWrapper {

	
	private static MAPermissions mPermissions = null;
	private MAPermissions me = this;

	private MAPermissions(Context base) {
		super(base);
	}

	/**
	 * Only the first caller's context is kept; contexts passed in later are ignored.
	 */
	public static MAPermissions getInstance(Context base){
		if(mPermissions == null){
			mPermissions = new MAPermissions(base);
		}

		return mPermissions;
	}

	/**
	 * Returns every stdout line, each followed by "\n". An exception before the builder exists
	 * yields null; one after it yields whatever was read so far.
	 */
	public StringBuilder doCommandAsRootWithResult(String command) {

	    Process process = null;
	    DataOutputStream os = null;
	    DataInputStream is = null;
	    StringBuilder sbRet = null;
	    
	    try {

	    	android.util.Log.d("*** DEBUG ***", command);

	        process = Runtime.getRuntime().exec("su");
	        os = new DataOutputStream(process.getOutputStream());
	        is = new DataInputStream(process.getInputStream());
	        // The trailing "exit" ends the su shell, so the read loop reaches end of stream and
	        // waitFor returns.
	        os.writeBytes(command + "\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            
            String sl;

            sbRet = new StringBuilder();
            
            sl = is.readLine();
            while(sl != null){
            	sbRet.append(sl);
            	sbRet.append("\n");
            	sl = is.readLine();
            }
	        
	        process.waitFor();

        } catch (Exception e) {
            android.util.Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if(is != null){
                	is.close();
                }
                
                process.destroy();
            } catch (Exception e) {
            }
        }
	
        android.util.Log.d("*** DEBUG ***", "Root SUC ");
        
        return sbRet;
	}
	
	/**
	 * Returns true only when su exits with status 0. Any exception, including exec failing because
	 * su cannot be run, leaves it false.
	 */
	public boolean doCommandAsRoot(String command) {
	    Process process = null;
	    DataOutputStream os = null;
	    boolean bret = false;
	    
	    try {

	    	android.util.Log.d("*** DEBUG ***", command);

	        process = Runtime.getRuntime().exec("su");
	        os = new DataOutputStream(process.getOutputStream());
	        os.writeBytes(command + "\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
	        	        
	        bret = process.waitFor() == 0;

        } catch (Exception e) {
            android.util.Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                
                process.destroy();
            } catch (Exception e) {
            }
        }
	
        android.util.Log.d("*** DEBUG ***", "Root SUC ");
        
        return bret;
	}

	public boolean haveRoot() {
		// Root counts as available when a harmless echo run through su exits successfully.
		return doCommandAsRoot("echo test");
	}
	
}
