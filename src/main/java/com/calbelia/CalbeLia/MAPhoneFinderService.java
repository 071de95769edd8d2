/*
 * Acts as a UDP discovery responder thread for a PC tool. run binds port 12345 and loops receiving
 * datagrams. A "MA-PCTOOLS-FINDER-PHONE PCIP:a.b.c.d" message triggers a reply to that address on
 * port 12346 with the phone's IP, model, release and manufacturer. SetServiceIpAddress must be
 * called before a finder message is handled or StopService is called, because both read that
 * address. StopService sets the stop flag and sends a datagram to that address on port 12345,
 * which unblocks receive so the loop can exit and close the socket.
 */
package com.calbelia.CalbeLia;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MAPhoneFinderService extends Thread  {
	
	private final static int PORT = 12345;
	private byte[] bIPAddress;
	private byte[] msg = new byte[1024];
	/**
	 * False means keep running: InitService clears it and StopService sets it.
	 */
	private boolean life = true;
	DatagramSocket dSocket = null ;
	DatagramPacket dPacket = null ;
	
	
	@SuppressWarnings("unused")
	public MAPhoneFinderService(Context ctx) {
		
	}
	
	public void SetServiceIpAddress(byte[] ipaddr) {
		bIPAddress = ipaddr;
	}
	
	private void InitService() throws SocketException, UnknownHostException
	{
		Log.i("CalbeLia_PCTools_Connector", 
				"MAPhoneFinderService.InitService()() ===>");
		
		dPacket = new DatagramPacket(msg, msg.length);
		dSocket = new DatagramSocket(PORT);
		dSocket.setReuseAddress(true);
		dSocket.setTrafficClass(0x14);
		
		life = false;
		
		Log.i("CalbeLia_PCTools_Connector", "MAPhoneFinderService.InitService()() <===");
	}
	
	private void UninitService() {
		Log.i("CalbeLia_PCTools_Connector", "MAPhoneFinderService.UninitService() ===>");
		dSocket.close();
		dSocket = null;
		dPacket = null;
		Log.i("CalbeLia_PCTools_Connector", "MAPhoneFinderService.UninitService() <===");
	}
	
	public void StopService() {
		Log.i("CalbeLia_PCTools_Connector", "MAPhoneFinderService.StopService() ===>");
		// receive() blocks, so setting the flag alone would not end the loop. The stop packet
		// wakes it, and its content is never checked.
		life = true;
		String strStop = "MA-PCTOOLS-CATCH-PC-STOP";
		
		DatagramSocket dSocketE;
		try {
			dSocketE = new DatagramSocket();
			DatagramPacket dPacketE = new DatagramPacket(strStop.getBytes(), 
					strStop.getBytes().length, InetAddress.getByAddress(bIPAddress), PORT);
			dSocketE.send(dPacketE);
			dSocketE.close();			
		}  catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Log.i("CalbeLia_PCTools_Connector", "MAPhoneFinderService.StopService() <===");
	}
	
	
	public void run() {
		try {
			InitService();
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("CalbeLia_PCTools_Connector", e.getMessage());
			return;
		}
		
		// Receive errors are logged and the loop continues. It exits only after the flag is set
		// and some packet wakes receive.
		while (!life) {
			try {
				dSocket.receive(dPacket);
				
				// Only the received getLength bytes of the shared 1024-byte buffer are decoded.
				String strRcvData = new String(dPacket.getData(), 0, dPacket.getLength());
				processPCFinderMsg(strRcvData);
				Log.i("CalbeLia_PCTools_Connector", strRcvData);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		UninitService();
	}
	
	private byte[] StrToIpB(String s) {
		String[] sip = s.split("\\.");
		if (sip.length != 4) {
			return null;
		}
		byte[] bt = new byte[4];
		for (int i = 0; i < 4; i++) {
			int v;
			try {
				v = Integer.parseInt(sip[i].trim());
			} catch (NumberFormatException e) {
				return null;
			}
			if (v < 0 || v > 255) {
				return null;
			}
			bt[i] = (byte)(v & 0xff);
		}
		return bt;
	}
	
	private void processPCFinderMsg(String strMsg) {
		if (strMsg.startsWith("MA-PCTOOLS-FINDER-PHONE")) {
			String[] arrInfo = strMsg.split(" ");
			if (arrInfo.length > 1) {
				if (arrInfo[1].startsWith("PCIP:")) {
					String strIP = arrInfo[1].replace("PCIP:", "");
					Log.i("CalbeLia_PCTools_Connector", strIP);
					byte[] bPCIP = StrToIpB(strIP);
					if (bPCIP == null) {
						return;
					}
					
					String strResp = getPhoneInfo();
					Log.i("CalbeLia_PCTools_Connector", strResp);
					DatagramSocket dSocketE;
					try {
						dSocketE = new DatagramSocket();
						DatagramPacket dPacketE = new DatagramPacket(strResp.getBytes(), 
								strResp.getBytes().length, InetAddress.getByAddress(bPCIP), 12346);
						dSocketE.send(dPacketE);
						dSocketE.close();
					} catch (SocketException e) {
						e.printStackTrace();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Fields are tab-separated. Masking each byte with 0xff prints 0–255, so byte -56 shows as
	 * 200.
	 */
	private String getPhoneInfo() {
		return "MA-PCTOOLS-CATCH-PHONE" + "\t" +
				"PHONEIP:" + 
				String.valueOf((int)(bIPAddress[0] & 0xff)) + "." + 
				String.valueOf((int)(bIPAddress[1] & 0xff)) + "." +
				String.valueOf((int)(bIPAddress[2] & 0xff)) + "." + 
				String.valueOf((int)(bIPAddress[3] & 0xff)) + "\t" +
				"PHONEMODEL:" + Build.MODEL + "\t" +
				"PHONERELVER:" + Build.VERSION.RELEASE + "\t" +
				"PHONEMANUFACTURER:" + Build.MANUFACTURER;
	}
}
