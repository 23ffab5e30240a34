/*
 * Listens on the configured channel port and exchanges framed messages with whichever client
 * connected most recently. A connector thread accepts each connection and replaces the reader and
 * writer threads. The reader parses frames, hands type-18 payloads to the listener and answers
 * heartbeat requests, while the writer drains packetQueue and frames each packet. The connector,
 * reader and writer loops depend on the shared running flag, so start must come first and stop
 * ends them. After a failure the handler reposts the connector, so the thread that builds this
 * controller needs a Looper.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.meldeza.android.welink.socket.ServerSocketEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

import org.json.JSONObject;

public class PcmDataChannelController {
	private ServerConfig				config				= null;
	private char[]						arrayOfChar			= "0123456789ABCDEF".toCharArray();
	/**
	 * Shared stop signal: start sets it, stop clears it, and the connector, reader and writer
	 * loops check it.
	 */
	private boolean					running				= false;
	private MsgChannelListener				listener			= null;
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that created
	 * this controller; it is used only to restart the connector after an error.
	 */
	private Handler					handler				= null;
	private ChannelConnector			connector			= null;

	/**
	 * Reader and writer for the current connection; each accept replaces them, and closeChannel
	 * stops and nulls them.
	 */
	private ChannelReader				reader				= null;
	private ChannelWriter				writer				= null;

	/**
	 * FIFO of outgoing packets: any caller adds and the writer thread removes. It is cleared on
	 * start and stop, so packets queued before start or after stop are dropped.
	 */
	private Vector<DataPacket>			packetQueue			= new Vector<PcmDataChannelController.DataPacket>();
	/**
	 * Last packet the writer thread took from the queue.
	 */
	DataPacket	dataPacket;
	
	public PcmDataChannelController(MsgChannelListener paramIMsgChannelListener,Context context) {
		this.listener = paramIMsgChannelListener;
		this.handler = new Handler();
		config = ServerConfig.getInstance(context) ;
	}
	public void start()
	{
			if (this.running)
			{
				return;
			}
			this.running = true;
			// Drops packets queued while stopped, before the first connection can send them.
			this.packetQueue.clear();
			startConnector();
			if (GlobalConfig.DEBUG)
			Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---PcmDataChannelMuController---start----->"
					, "/Test/PcmDataChannelMuController.txt"
					, true);
	
			return;
	}
	public void stop()
	{
		// The flag is cleared first so the reader and writer loops exit at their next check. The
		// 50 ms pause gives them that chance before the connector closes the streams and socket
		// under them.
		this.running = false;
		try
		{
			Thread.sleep(50);
		}
		catch (Exception localException)
		{
			if (GlobalConfig.DEBUG)
			Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---stop----Exception->" + localException.getMessage()
					, "/Test/PcmDataChannelMuController.txt"
					, true);
		}
		if (this.connector != null)
			{
				this.connector.stop();
			}
		this.packetQueue.clear();
		this.connector = null;
		if (GlobalConfig.DEBUG)
			Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---PcmDataChannelMuController---stop----->"
					, "/Test/PcmDataChannelMuController.txt"
					, true);
	}
	/**
	 * One queued outgoing message: the payload plus the type byte the writer puts in the frame
	 * header.
	 */
	public class DataPacket
	{
		private byte[]			data	= null;
		private int				type	= 0;
	
		public final byte[] getData()
		{
			return this.data;
		}
	
		public final void setData(byte[] paramArrayOfByte)
		{
			this.data = paramArrayOfByte;
		}
	
		public final int getType()
		{
			return this.type;
		}
	
		public final void setType(int paramInt)
		{
			this.type = paramInt;
		}
	}
	/**
	 * Queues a payload for the writer, storing the array by reference, so changing it before it is
	 * sent changes what goes out. Packets wait in the queue even while no client is connected.
	 */
	public void enqueuePacket(byte[] paramArrayOfByte, int paramInt)
	{
		DataPacket localDataPacket = new DataPacket();
		if (localDataPacket != null)
		{
			localDataPacket.setData(paramArrayOfByte);
			localDataPacket.setType(paramInt);
			this.packetQueue.add(localDataPacket);
		}
	}
	/**
	 * Synchronized so two calls cannot both start connectors. Any old connector is stopped, which
	 * closes its socket, before a new accept thread starts; nothing happens unless running.
	 */
	private synchronized void startConnector()
	{
		if (this.running)
		{
			if (this.connector != null)
			{
				this.connector.stop();
			}
			this.connector = null;
			this.connector = new ChannelConnector();
			Thread thread = new Thread(this.connector, "StartPcmChannelThread");
			thread.start();
		}
		
	}
	/**
	 * Reads until length bytes are collected, the stream ends or an exception occurs, then returns
	 * what it got, so callers must check the returned length. A length of zero or less gives an
	 * empty array, and exceptions are logged and swallowed.
	 */
	private static byte[] readBuffer(InputStream input, int length)
	{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer;
			int count;
		try
		{
				Thread.sleep(1);
				if (length > 0)
				{
					
					 // Chunks are at most 8192 bytes: for length 10000 the first read asks for up
					 // to 8192 bytes and the next for the remaining 1808.
					 buffer = new byte[Math.min(length, 8192)];
					    count =0;
						while (true)
						{
					
							// Capping each read at the bytes still needed leaves the next frame's
							// bytes in the stream; a read of zero bytes just loops again.
							if (out.size() >= length || (count = input.read(buffer, 0, Math.min(buffer.length, length - out.size()))) == -1)
							{
								break;
							}
							if (count > 0)
							{
								out.write(buffer, 0, count);
							}
						}
				}
		}catch (Exception localException)
		{
			if (GlobalConfig.DEBUG)
				Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===readBuffer===Exception=="+ localException.getMessage()
						, "/Test/PcmDataChannelMuController.txt"
								, true);
			localException.printStackTrace();
		}
			 return out.toByteArray();
	}
	/**
	 * Accept loop for the channel port; the same instance may be run again after a failure.
	 */
	private class ChannelConnector implements Runnable
	{
		private ServerSocketEx	serverSocket= null;
		private PcmDataChannelController		owner			= PcmDataChannelController.this;
		/**
		 * Cleared by stop and checked only when run begins, which makes a reposted restart exit
		 * after stop.
		 */
		private boolean				active			= false;
		private OutputStream		output			= null;
		private InputStream			input			= null;
	
		public ChannelConnector()
		{
			this.active = true;
		}
		public final void stop()
		{
			this.active = false;
			closeChannel();
		}
		/**
		 * Synchronized teardown of the reader, the writer, the last accepted streams and the
		 * server socket. Each is nulled after closing, so a second call does nothing.
		 */
		private synchronized void closeChannel()
		{
			if (this.owner.writer != null)
			{
				this.owner.writer.stop();
				this.owner.writer = null;
			}
			if (this.owner.reader != null)
			{
				this.owner.reader.stop();
				this.owner.reader = null;
			}
			if (this.input != null)
			{
				try
				{
					this.input.close();
				}
				catch (Exception localException1)
				{
					if (GlobalConfig.DEBUG)
					Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---cancelChannel----Exception1->" + localException1.getMessage()
							, "/Test/PcmDataChannelMuController.txt"
							, true);
				}
				this.input = null;
			}
	
			if (this.output != null)
			{
				try
				{
					this.output.close();
				}
				catch (Exception localException2)
				{
					if (GlobalConfig.DEBUG)
					Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---cancelChannel----Exception2->" + localException2.getMessage()
							, "/Test/PcmDataChannelMuController.txt"
							, true);
				}
				this.output = null;
			}
	
			if (this.serverSocket != null)
			{
				try
				{
					this.serverSocket.close();
				}
				catch (Exception localException3)
				{
					if (GlobalConfig.DEBUG)
					Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---cancelChannel----Exception3->" + localException3.getMessage()
							, "/Test/PcmDataChannelMuController.txt"
							, true);
				}
				this.serverSocket = null;
			}
			return;
	
		}
		public void run()
		{
			if ((this.owner.running) && (this.active))
			{
				try
				{
					if (this.owner.running)
					{
						// The port comes from ServerConfig and the socket type from GlobalConfig.
						this.serverSocket = new ServerSocketEx(this.owner.config.getChannelPort(),GlobalConfig.SOCKET_PROTOCOL_TYPE);
						this.serverSocket.setReuseAddress(true);
						// Each accepted client replaces the previous one: the old writer and
						// reader are stopped, which closes their streams, before new threads
						// start, so only the latest connection is served.
						while (this.owner.running)
						{
							Socket localSocket = this.serverSocket.accept();
							localSocket.setReuseAddress(true);
							// Java sets SO_LINGER in seconds, so closing this socket may block up
							// to 100 seconds while unsent data is delivered.
							localSocket.setSoLinger(true, 100);
							this.input = localSocket.getInputStream();
							this.output = localSocket.getOutputStream();
							
							if (this.owner.writer != null)
							{
								this.owner.writer.stop();
								this.owner.writer = null;
							}
	
							if (this.owner.reader != null)
							{
								this.owner.reader.stop();
								this.owner.reader = null;
							}
							this.owner.writer = new ChannelWriter(this.output);
							this.owner.reader = new ChannelReader(this.input);
	
							Thread writerThread = new Thread(this.owner.writer,"PcmChannelWriterThread");
							Thread readerThread = new Thread(this.owner.reader,"PcmChannelReaderThread");
		
							writerThread.start();
							readerThread.start();
	
							if (GlobalConfig.DEBUG) {
								Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "PcmDataChannel--success-->"
										, "/Test/PcmDataChannelMuController.txt"
										, true);
							}
						}
					}
	
				} catch (Exception localException) {
					// Any failure lands here, including accept failing once stop closes the
					// socket. Everything is closed, the thread waits one second, and the same
					// connector is posted to the handler to run on a new thread; that run exits at
					// once if running or active was cleared.
					if (GlobalConfig.DEBUG)
					Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---创建----Exception->" + localException.getMessage()
							, "/Test/PcmDataChannelMuController.txt"
							, true);
					localException.printStackTrace();
					closeChannel();
	
					try {
						Thread.sleep(1000L);
					} catch (Exception localException2) {
					}
					final ChannelConnector connector=this;
					final PcmDataChannelController localPcmDataChannelController = this.owner;
					localPcmDataChannelController.handler.post(new Runnable()
					{
						public void run()
						{
							if (connector != null)
							{
								Thread localThread = new Thread(connector, "StartPcmChannelThread");
								localThread.start();
							}
						}
					});
				}
			}
		}
		
	}
	/**
	 * Reads frames from one connection until it ends, stop is called or running is cleared.
	 */
	private class ChannelReader implements Runnable
	{
		private InputStream	input	= null;
		private boolean		active	= true;
	
		public ChannelReader(InputStream paramInputStream)
		{
			this.input = paramInputStream;
		}
		/**
		 * Closing the stream also ends a read blocked inside readBuffer, which then returns short
		 * and ends the loop.
		 */
		public final void stop()
		{
			this.active = false;
			if (this.input != null)
			{
				try
				{
					this.input.close();
				}
				catch (Exception localException)
				{
				}
				this.input = null;
			}
			return;
		}

		private boolean shouldContinue()
		{
			return (PcmDataChannelController.this.running) && (this.active);
		}
		public void run()
		{
			if (shouldContinue())
			{
				try
				{
					while (shouldContinue()) {
						// frame: 'W' 'L', type, extra header length, then a 4-byte big-endian payload length
						final byte[] header = readBuffer(this.input, 4);
						// A short header means the stream ended or failed, so the reader thread
						// ends without closing the connection itself.
						if (header.length < 4)
							break;
						// Four bytes that do not start with 87, 76 are discarded and the next four
						// are tried, so resynchronising moves in four-byte steps.
						if ((header != null) && (header.length == 4) && ((header[0] == 87) && (header[1] == 76))) {
							final byte iType = header[2];
							// Masked so the byte reads as unsigned, 0 to 255; that many extension
							// bytes are read and ignored.
							int extLength = header[3] & 0xFF;
							if (extLength > 0)
								readBuffer(this.input, extLength);
							byte[] lengthBytes = readBuffer(this.input, 4);

							// If the length field comes back short, the frame is skipped after a 5
							// ms pause.
							if ((lengthBytes == null) || (lengthBytes.length != 4)) {
								Thread.sleep(5);
								continue;
							}


								// Big-endian: bytes 00 00 01 00 give 256. A first byte of 0x80 or
								// more makes the int negative, so, as with zero, no payload is
								// read for that frame.
								int dataLength = ((0xFF & lengthBytes[0]) << 24) + ((0xFF & lengthBytes[1]) << 16)
										+ ((0xFF & lengthBytes[2]) << 8) + (0xFF & lengthBytes[3]);
								byte[] payload = null;
								if (dataLength > 0) {
									// Can return fewer than dataLength bytes if the stream ends
									// partway.
									payload = readBuffer(this.input, dataLength);
									if (GlobalConfig.DEBUG)
										Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===PcmDataChannelMuController===ReadData==iType==" + iType + "===length==" + payload.length
														, "/Test/PcmDataChannelMuController.txt"
														, true);
									// Type 18 payloads go straight to the listener as PCM data.
									if (iType == 18) {

										if (payload != null) {
											if (PcmDataChannelController.this.listener != null) {
												listener.onPcmData(payload);
											}
										}
									} else if (iType == 9) {
										try {
										// Type 9 carries a JSON command. A reqHeartbeat with
										// heartbeatType 1 gets a reply, other methods are ignored,
										// and parse errors are logged and the frame dropped.
										final JSONObject command = (new JSONObject(new String(payload))).getJSONObject("command");
										String method = command.getString("method");
										if (method.equals("reqHeartbeat")) {
											JSONObject paramsObject = command
													.getJSONObject("extData");
											if (paramsObject
													.has("heartbeatType")) {
												int heartbeatType = paramsObject
														.getInt("heartbeatType");
												if (heartbeatType == 1) {
													(new Thread(new Runnable() {
														public void run() {
															PcmDataChannelController.this
																	.enqueuePacket(
																			HeartbeatResponse.build()
																					.getBytes(),
																			9);
														}
													})).start();
												}
											}
										}
										} catch (Exception je) {
											if (GlobalConfig.DEBUG)
												Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===ChannelReader===JSON===Exception==" + je.getMessage()
														, "/Test/PcmDataChannelMuController.txt"
														, true);
										}
									}
								}
						}
						// 5 ms pause between frames.
						Thread.sleep(5);
					}

				}catch (Exception localException)
				{
					if (GlobalConfig.DEBUG)
						Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===ChannelReader===Exception==" + localException.getMessage()
								, "/Test/PcmDataChannelMuController.txt"
								, true);
				}
			}

		}
		
	}
	/**
	 * Sends queued packets on one connection, in queue order, until stopped.
	 */
	private class ChannelWriter implements Runnable
	{
		private OutputStream	output		= null;
		private boolean			active		= true;
		private PcmDataChannelController		owner		= PcmDataChannelController.this;
	
		public ChannelWriter(OutputStream paramOutputStream)
		{
			this.output = paramOutputStream;
		}
		/**
		 * Closing the stream makes any later write fail into writePacket's catch.
		 */
		public final void stop()
		{
			this.active = false;
			if (this.output != null)
			{
				try
				{
					this.output.close();
				}
				catch (Exception localException)
				{
				}
				this.output = null;
			}
			return;
		}
		/**
		 * Frames a payload as 87, 76, type, 0 extension bytes, then a 4-byte big-endian length.
		 * For example, a 3-byte type-9 payload becomes 87 76 9 0 0 0 0 3 plus the 3 bytes, 11 in
		 * all. Null or empty payloads send nothing, and only the low 8 bits of the type are
		 * written.
		 */
		private synchronized void writePacket(byte[] paramArrayOfByte, int paramInt)
		{
			try
			{
				if ((paramArrayOfByte != null) && (paramArrayOfByte.length > 0))
				{
					ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
					localByteArrayOutputStream.write(87);
					localByteArrayOutputStream.write(76);
					localByteArrayOutputStream.write(paramInt);
					localByteArrayOutputStream.write(0);
					int len = paramArrayOfByte.length;
					byte[] arrayOfByte = new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len};
					localByteArrayOutputStream.write(arrayOfByte);
		 			localByteArrayOutputStream.write(paramArrayOfByte);
					// The whole frame is built first so header and payload go out in a single
					// write call.
					paramArrayOfByte = localByteArrayOutputStream.toByteArray();
					this.output.write(paramArrayOfByte);
					Thread.sleep(1);
					this.output.flush();
					localByteArrayOutputStream.close();
				}
						
			}
			catch (Exception localException1)
			{
				// A failed write is logged when DEBUG is set and the packet is lost, with no
				// retry.
				File localFile;
				if (GlobalConfig.DEBUG)
				{
					localFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/PcmDataChannelMuController.txt");
					try
					{
						PrintWriter printWriter=new PrintWriter(new FileOutputStream(localFile.getAbsolutePath(), true));
						localException1.printStackTrace(printWriter);
						printWriter.flush();
						printWriter.close();
					}
					catch (FileNotFoundException localFileNotFoundException1)
					{
						localFileNotFoundException1.printStackTrace();
					}
				}
				if (GlobalConfig.DEBUG)
				Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---ChannelWriter11----Exception->" + localException1.getMessage()
					, "/Test/PcmDataChannelMuController.txt"
					, true);
			}
		}		

		private boolean shouldContinue() {
			return (this.owner.running) && (this.active);
		}
		/**
		 * Polls the queue continuously while running and active, taking the oldest packet first.
		 */
		public void run()
		{
			if (shouldContinue())
			{
				while (shouldContinue()) {
					try {
						if (!this.owner.packetQueue.isEmpty()) {
							this.owner.dataPacket=this.owner.packetQueue.remove(0);
							final byte[] data = owner.dataPacket.getData();
							final int type = owner.dataPacket.getType();
							writePacket(data, type);
							// The log is written on its own thread after the send has already
							// happened.
							Thread t=new Thread(new Runnable() {
								@Override
								public void run() {
									if (GlobalConfig.DEBUG)
										Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
																+ "===PcmDataChannelMuController====SendData===length==" + data.length + "--type--->" + type
														, "/Test/PcmDataChannelMuController.txt"
														, true);
								}
							});
							t.start();
					}
					} catch (Exception localException2) {
						localException2.printStackTrace();
						if (GlobalConfig.DEBUG)
							Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===ChannelWriter22===Exception==" + localException2.getMessage()
									, "/Test/PcmDataChannelMuController.txt"
									, true);
					}
				}
			}

		}
	}
}
