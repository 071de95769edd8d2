/*
 * Runs a single-threaded TCP server that handles the listening socket and all clients on one
 * selector. SetServerIpAddress must be called before start, because run binds port 13363 on that
 * address. Accepted clients are made non-blocking, kept in a list and registered for reads; each
 * chunk read is handed to SocketDataProcess and any reply is written back to the sender.
 * StopServer sets a flag and wakes the selector, run then leaves its loop, and the finally block
 * closes the selector, the listener and every tracked client.
 */
package com.calbelia.CalbeLia;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MARDServiceThread extends Thread {
	private Selector selServer;
	private ServerSocketChannel sscServer;
	/**
	 * Holds the open clients so UninitServer can close them; an entry is dropped when its client
	 * disconnects.
	 */
	private List<SocketChannel> lstClientSockets;
	private boolean isClosing;
	/**
	 * Raw address bytes, 4 for IPv4 or 16 for IPv6, as InetAddress.getByAddress accepts.
	 */
	private byte[] bIPAddress;

	public void SetServerIpAddress(byte[] ipaddr) {
		bIPAddress = ipaddr;
	}

	private void InitServer() throws IOException {
		Log.i("CalbeLia_PCTools_Connector", "MARDServiceThread.InitServer() ===>");
		lstClientSockets = new ArrayList<SocketChannel>();
		selServer = Selector.open();
		sscServer = ServerSocketChannel.open();
		sscServer.configureBlocking(false);
		InetAddress inAddr = InetAddress.getByAddress(bIPAddress);
		InetSocketAddress insAddr = new InetSocketAddress(inAddr, 13363);
		// Set before bind so the port can be bound again while earlier connections are still in
		// TIME_WAIT.
		sscServer.socket().setReuseAddress(true);
		sscServer.socket().bind(insAddr);
		// The arguments rank connection time, latency and bandwidth; latency gets the highest
		// weight.
		sscServer.socket().setPerformancePreferences(2, 3, 1);
		sscServer.register(selServer, SelectionKey.OP_ACCEPT);
		isClosing = false;
		Log.i("CalbeLia_PCTools_Connector", "MARDServiceThread.InitServer() <===");
	}

	private void UninitServer() throws IOException {
		Log.i("CalbeLia_PCTools_Connector", "MARDServiceThread.UninitServer() ===>");
		selServer.close();
		sscServer.close();
		sscServer.socket().close();
		for (SocketChannel c : lstClientSockets) {
			c.close();
			c.socket().close();
		}
		lstClientSockets.clear();
		Log.i("CalbeLia_PCTools_Connector", "MARDServiceThread.UninitServer() <===");
	}

	public void StopServer() {
		Log.i("CalbeLia_PCTools_Connector", "MARDServiceThread.StopServer() ===>");
		isClosing = true;
		// Wakes a blocked select so the loop checks isClosing again without waiting for traffic.
		selServer.wakeup();
		Log.i("CalbeLia_PCTools_Connector", "MARDServiceThread.StopServer() <===");
	}

	public void run() {
		try {
			InitServer();
			while (true) {
				if (isClosing)
					break;

				if (selServer.select() > 0) {
					Log.i("CalbeLia_PCTools_Connector", "selServer.select(0)...");
					Iterator<SelectionKey> it = selServer.selectedKeys().iterator();
					while (it.hasNext()) {
						SelectionKey key = it.next();
						it.remove();
						if (key.isAcceptable()) {//accept a new client
							ServerSocketChannel ssc = (ServerSocketChannel) key.channel();
							SocketChannel socket = ssc.accept();
							socket.configureBlocking(false);
							socket.socket().setTcpNoDelay(true);
							socket.socket().setPerformancePreferences(2, 3, 1);
							socket.socket().setTrafficClass(0x14);// low delay and reliability
							lstClientSockets.add(socket);
							selServer.wakeup();
							socket.register(selServer, SelectionKey.OP_READ);
							Log.i("CalbeLia_PCTools_Connector", "key.isAcceptable()");
						} else if (key.isReadable()) {//read incoming data
							SocketChannel socketRd = (SocketChannel) key.channel();
							ByteBuffer bf = ByteBuffer.allocate(2048);

							int iRd;
							try {
								iRd = socketRd.read(bf);
							} catch (IOException e) {
								e.printStackTrace();
								// A failed read is handled like end of stream, so the client is
								// closed.
								iRd = -1;
							}
							if (iRd <= 0) {
								socketRd.close();
								socketRd.socket().close();

								// Walks backwards so a removal does not shift indices still to be
								// visited; entries are matched by identity.
								for (int i = lstClientSockets.size() - 1; i >= 0; i--) {
									if (lstClientSockets.get(i) == socketRd) {
										lstClientSockets.remove(i);
										Log.i("CalbeLia_PCTools_Connector", "lstClientSockets.remove a socket");
									}
								}
								Log.i("CalbeLia_PCTools_Connector", "key.isReadable() iRd <= 0");
							} else {
								bf.flip();
								Log.i("CalbeLia_PCTools_Connector", "key.isReadable() iRd > 0");
								try {
									byte[] dtFromProc = SocketDataProcess.getInstance().doDataProcess(bf);
									if(dtFromProc!=null){
										socketRd.write(ByteBuffer.wrap(dtFromProc));
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							Log.i("CalbeLia_PCTools_Connector","key.isReadable()");
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("CalbeLia_PCTools_Connector", e.getMessage());
		} finally {
			try {
				// Runs on every exit, normal or exceptional, including an IOException thrown by
				// InitServer.
				UninitServer();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
