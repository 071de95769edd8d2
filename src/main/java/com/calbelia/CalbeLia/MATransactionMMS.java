/*
 * Downloads an MMS message in the background, saves it through MASMSDbHelper and then sends a
 * delivery acknowledgement. doDownLoadMMS starts a thread named after the message id, fetches the
 * PDU over HttpUtils, marks the status, parses the bytes and, for a message type of 132, stores
 * subject, transaction id, date and raw bytes. A further thread then calls downloadSucceed, which
 * reads the proxy and port kept in static fields by the last download call. getState tells whether
 * a download thread for a given id is still running by looking for a thread with that name.
 */
package com.calbelia.CalbeLia;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotifyRespInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.RetrieveConf;
import com.calbelia.mamms.transaction.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class MATransactionMMS extends ContextWrapper{
	
	private static final String TAG = "TransactionMMS";
	
	/**
	 * Singleton: the first Context given to getTransactionMMS is kept, and the download threads
	 * use this static instance, not their own object, as their Context.
	 */
	private static MATransactionMMS me = null;
	
	/**
	 * Written by every doDownLoadMMS call and read later by downloadSucceed, so a newer download
	 * overwrites the proxy and port an earlier acknowledgement will use.
	 */
	private static String PROXY = null;
	private static int PORT = 0;
	
	/**
	 * Shared by all download threads; each parsed message overwrites it before saving.
	 */
	private long date = -1;
	/**
	 * Static and never assigned in the shown code, so it stays -1; the list variant uses it as the
	 * thread name when the list is empty.
	 */
	private static long msgId = -1;
	
	public MATransactionMMS(Context base) {
		super(base);
	}
	
	public static MATransactionMMS getTransactionMMS(Context con) {
		if(me == null){
			me = new MATransactionMMS(con);
		}
		return me;
	}
	
	/**
	 * Works because doDownLoadMMS names its thread String.valueOf(msgId); only threads in the
	 * caller's own thread group are searched.
	 */
	public static boolean getState(long msgId){
        ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
        int noThreads = currentGroup.activeCount();
        Thread[] lstThreads = new Thread[noThreads];
        currentGroup.enumerate(lstThreads);
        boolean b = false;
        for (int i = 0; i < lstThreads.length; i++) {
        	final Thread thread = lstThreads[i];
        	// enumerate may fill fewer slots than the estimated count
        	if(thread != null && thread.getName().equals(String.valueOf(msgId))){
        		b = true;
        		break;
        	}
        }
        return b;
	}
	
	public void doDownLoadMMS(final String url,final String proxy,final int port, final long msgId) {

		PROXY = proxy;
		PORT = port;
		
		
		// The thread name is the lookup key getState matches against.
		Thread downLoadThread = new Thread(String.valueOf(msgId)){
			@Override
			public void run(){
				
				byte[] retrievePduByte = null;
				Log.v(TAG, "url" + url);
				Log.v(TAG, "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd");
				try {
					// Any exception leaves the byte array null, so the null check below ends the
					// thread after the status is set to -128.
					retrievePduByte = HttpUtils.httpConnection(me,
							-1L, url, null,
							2, true, proxy, port);
					// Status 128 is written as soon as the request returns without throwing,
					// before the body is checked.
					MASMSDbHelper.getDBHelper(me).updateSpamMMS(128, msgId);
					Log.v(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} catch (Exception e) {
					MASMSDbHelper.getDBHelper(me).updateSpamMMS(-128, msgId);
					e.printStackTrace();
				}
				if (retrievePduByte == null) {
					Log.v(TAG, "\u00fb\ufffd\ufffd\ufffd\ufffd\u0761\ufffd\ufffd\ufffd\ufffd\ufffd");
					return;
				}
				PduParser parser = new PduParser(retrievePduByte, true);
				GenericPdu retrievePdu = parser.parse();
				// A null result from PduParser means the bytes could not be parsed; nothing more
				// is saved.
				if (retrievePdu == null) {
					return;
				}
				final RetrieveConf conf;
				// Only message type 132 is handled; any other type falls through with no database
				// update and no acknowledgement.
				switch (retrievePdu.getMessageType()) {
				case 132:
					conf = (RetrieveConf) retrievePdu;
					// Multiplied by 1000 so the value is in milliseconds, the unit
					// SimpleDateFormat.format expects; for example 5 becomes 5000.
					date = conf.getDate()*1000;
					Log.v(TAG, "RetrieveConf:Date is " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(conf.getDate()*1000));
					String phone = conf.getFrom() == null ? "null" : conf.getFrom().getString();
					Log.v(TAG, "RetrieveConf:Phone is " + phone);
					String title = conf.getSubject() == null ? "null" : conf.getSubject().getString();
					Log.v(TAG, "RetrieveConf:Subject is " + title);
					// A missing transaction id is stored as the text "null".
					String transactionId = conf.getTransactionId() == null ? "null" : new String(conf.getTransactionId());
					Log.v(TAG, "RetrieveConf:TransactionId is " + transactionId);
					MASMSDbHelper.getDBHelper(me).updateSpamMMS(title,transactionId, msgId, date, retrievePduByte);
					// Sent on its own thread so a failed acknowledgement is only printed and
					// cannot undo the record already saved.
					new Thread() {
						@Override
						public void run() {
							try {
								downloadSucceed(conf.getTransactionId());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				}
				// The thread was built with a name but no Runnable, so Thread.run here does
				// nothing.
				super.run();
				
			}
		};
		
		downLoadThread.start();
	}
	/**
	 * List variant. The thread is named after the first of these ids, and the status and content
	 * of every id in the list are updated.
	 */
	public void doDownLoadMMS(final String url,final String proxy,final int port, final List<Long> msgIds) {

		PROXY = proxy;
		PORT = port;
		
		
		// With an empty list the loops below do nothing and the thread takes its name from the
		// static msgId, which is -1.
		Thread downLoadThread = new Thread(msgIds.isEmpty() ? String.valueOf(msgId) : String.valueOf(msgIds.get(0))){
			@Override
			public void run(){
				
				byte[] retrievePduByte = null;
				Log.v(TAG, "url" + url);
				Log.v(TAG, "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd");
				try {
					retrievePduByte = HttpUtils.httpConnection(me,
							-1L, url, null,
							2, true, proxy, port);
					for (long id : msgIds) {
						MASMSDbHelper.getDBHelper(me).updateSpamMMS(128, id);
					}
					Log.v(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} catch (Exception e) {
					for (long id : msgIds) {
						MASMSDbHelper.getDBHelper(me).updateSpamMMS(-128, id);
					}
					e.printStackTrace();
				}
				if (retrievePduByte == null) {
					Log.v(TAG, "\u00fb\ufffd\ufffd\ufffd\ufffd\u0761\ufffd\ufffd\ufffd\ufffd\ufffd");
					return;
				}
				PduParser parser = new PduParser(retrievePduByte, true);
				GenericPdu retrievePdu = parser.parse();
				if (retrievePdu == null) {
					return;
				}
				final RetrieveConf conf;
				switch (retrievePdu.getMessageType()) {
				case 132:
					conf = (RetrieveConf) retrievePdu;
					date = conf.getDate()*1000;
					Log.v(TAG, "RetrieveConf:Date is " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(conf.getDate()*1000));
					String phone = conf.getFrom() == null ? "null" : conf.getFrom().getString();
					Log.v(TAG, "RetrieveConf:Phone is " + phone);
					String title = conf.getSubject() == null ? "null" : conf.getSubject().getString();
					Log.v(TAG, "RetrieveConf:Subject is " + title);
					String transactionId = conf.getTransactionId() == null ? "null" : new String(conf.getTransactionId());
					Log.v(TAG, "RetrieveConf:TransactionId is " + transactionId);
					for (long id : msgIds) {
						MASMSDbHelper.getDBHelper(me).updateSpamMMS(title,transactionId, id, date, retrievePduByte);
					}
					new Thread() {
						@Override
						public void run() {
							try {
								downloadSucceed(conf.getTransactionId());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				}
				super.run();
				
			}
		};
		
		downLoadThread.start();
	}
	
	/**
	 * Builds a NotifyRespInd carrying the retrieved transaction id, encodes it with PduComposer
	 * and posts the bytes to a fixed MMSC address through the stored PROXY and PORT; exceptions
	 * pass up to the calling thread, which prints them.
	 */
	private void downloadSucceed(byte[] transactionId) throws Exception {
		String mmscUrl = "http://mmsc.myuni.com.cn";

		NotifyRespInd notifyRespInd = new NotifyRespInd(
				18, transactionId,
				129);

		PduComposer composer = new PduComposer(me, notifyRespInd);
		byte[] notifyRespIndByte = composer.make();
		HttpUtils.httpConnection(me, -1, mmscUrl, notifyRespIndByte,
				1, true, PROXY, PORT);
	}
	
}
