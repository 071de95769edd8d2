/*
 * Serves one accepted TCP connection on its own thread, using a private selector that watches only
 * that channel for reads. The constructor opens the selector and registers the channel, so run
 * must come after construction. Each time the channel is ready, run reads up to 2048 bytes, passes
 * them to SocketDataProcess and writes any returned bytes back on the same channel. A read that
 * yields no bytes closes both the channel and the selector and ends the loop.
 */
package com.calbelia.CalbeLia;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class MARDServiceIORunnable implements Runnable {
	/**
	 * Channel handed in by the caller; run closes it when the peer stops sending.
	 */
	private SocketChannel m_scket = null;
	private Selector selServer = null;
	
	public MARDServiceIORunnable(SocketChannel aSocket){
		Log.i("CalbeLia_PCTools_Connector", "MARDServiceIORunnable.MARDServiceIORunnable() ===>");
		m_scket = aSocket;
		try {
			selServer = Selector.open();
		} catch (IOException e) {
			 
			e.printStackTrace();
			Log.i("CalbeLia_PCTools_Connector", e.getMessage());
		}
		 
		try {
			SelectionKey aKey = m_scket.register(selServer,SelectionKey.OP_READ);
			Log.i("CalbeLia_PCTools_Connector", m_scket.socket().getRemoteSocketAddress().toString()+":"+aKey.toString());
		} catch (ClosedChannelException e) {
			 
			e.printStackTrace();
			Log.i("CalbeLia_PCTools_Connector", e.getMessage());
		}
		Log.i("CalbeLia_PCTools_Connector", "MARDServiceIORunnable.MARDServiceIORunnable() <===");
	}
	
	@Override
	public void run() {
	    ByteBuffer bf = ByteBuffer.allocate(2048);
	    int iRd = 0;
	    int iRetSel = 0;
	    Iterator<SelectionKey> it = null;
	    while (true) {
	        try {
	            // Waits at most 3000 ms; a timeout returns 0 and is only logged, so polling goes
	            // on until data arrives or the peer closes.
	            iRetSel = selServer.select(3000);
	            it = selServer.selectedKeys().iterator();
	        } catch (IOException e) {
	            e.printStackTrace();
	            Log.i("CalbeLia_PCTools_Connector", e.getMessage());
	        }
	        if (iRetSel > 0) {
	            // Only one channel is registered, so the keys are removed without inspection;
	            // clearing the set lets the next select report fresh readiness.
	            while (true) {
	                if (!it.hasNext()) {
	                    break;
	                }
	                it.next();
	                it.remove();
	            }
	            try {
	                bf.clear();
	                // Reset before reading so that a read which throws leaves 0, which sends
	                // control to the close branch below.
	                iRd = 0;
	                iRd = m_scket.read(bf);
	                Log.i("CalbeLia_PCTools_Connector","MARDServiceIORunnable.run() read 1");
	            } catch (IOException e) {
	                e.printStackTrace();
	                Log.i("CalbeLia_PCTools_Connector", e.getMessage());
	            }
	            Log.i("CalbeLia_PCTools_Connector","MARDServiceIORunnable.run() read Leng: "+String.valueOf(iRd));
	            if (iRd > 0) {
	                // Flip makes the filled part readable, e.g. 100 bytes read gives position 0
	                // and limit 100 for the processor.
	                bf.flip();
	                try {
	                    byte[] dtFromProc = SocketDataProcess.getInstance().doDataProcess(bf);
	                    if(dtFromProc!=null){
	                        m_scket.write(ByteBuffer.wrap(dtFromProc));
	                    }
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	                bf.clear();
	                iRd = 0;
	                continue;
	            } else {
	                try {
	                    m_scket.close();
	                    selServer.close();
	                } catch (IOException e) {  
	                    e.printStackTrace();
	                    Log.i("CalbeLia_PCTools_Connector", e.getMessage());
	                }
	                break;
	            } 
	        } else {
	            Log.i("CalbeLia_PCTools_Connector","MARDServiceIORunnable.run() select timeout!");
	        }
	    }
	}
}
