/*
 * Runs the command channel: a server socket on the main port accepts a client, and each connection
 * gets a writer thread and a reader thread. The writer drains pendingCommands every 10 ms through
 * sendMessage, which first sends any pendingData as its own frame and then the command as a type-9
 * text frame. The reader parses incoming frames with the same 8-byte header and reports type 9 as
 * text and type 12 as binary through ChannelCallback2. pendingCommands is cleared on every new
 * connection, so a command reaches a client only if it is enqueued after that client connects;
 * stop clears running, which every loop checks.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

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

/**
 * socket 用于数据指令交互
 */
public class MessageChannel{

	/**
	 * Supplies the main port that the command server socket listens on.
	 */
	private ServerConfig networkInfo;

	/**
	 * The single active accept loop; startChannel replaces it, and stop nulls it.
	 */
	private MessageChannelServer server;

	private boolean running;

	/**
	 * Built once in the constructor and queued by sendInitialCommand.
	 */
	private String initialCommand;

	private ChannelCallback2 callback;

	/**
	 * Vector, so the writer thread and callers can add and remove entries without extra locking.
	 */
	private Vector<String> pendingCommands = new Vector<String>();

	/**
	 * Holds at most one binary payload; it is sent ahead of the next command and cleared only
	 * after a successful write.
	 */
	private byte[] pendingData = null;

	private int pendingType = 0;

	/**
	 *
	 * 创建MessageChannel对象
	 * @param context
	 * @param callback
	 *            数据回调与网络回调
	 */
	public MessageChannel( Context context,
			ChannelCallback2 callback)
	{
		this.callback = callback;
		// Constructing a Handler requires the calling thread to have a Looper; the instance is not
		// stored.
		new Handler();
		networkInfo = ServerConfig.getInstance(context);
		initialCommand = CommandFactory.createInitialCommand();
	}

	/**
	 * 开启socket监听
	 */
	public void start()
	{
		// Repeat calls do nothing while running, so only one server is started.
		if (!running)
		{
			running = true;
			startChannel();
			logMessage("MsgChannelMuController:start.");
		}
		
	}

	public void stop()
	{
		running = false;
		try
		{
			// Gives the writer and reader loops, which check running between reads and between
			// polls, time to notice the cleared flag before their streams are closed.
			Thread.sleep(50);
		}
		catch (Exception ex)
		{
		}
		if (this.server != null)
		{
			this.server.stop();
		}
		this.server = null;
		Log.e("zcmu", "6805--->stop");
		pendingCommands.clear();
		logMessage("MsgChannelMuController:stop.");
	}
	
	/**
	 * 加指令到指令队列
	 * 
	 * @param strCmd
	 */
	public final void enqueueCommand(String strCmd)
	{
		// Null or empty commands are ignored.
		if (!TextUtils.isEmpty(strCmd))
		{
			pendingCommands.add(strCmd);
		}
	}

	public final synchronized void setPendingData(byte[] pDataItem, int iType)
	{
		// Null or empty data is ignored, and a newer payload overwrites one that has not been sent
		// yet.
		if (pDataItem != null && pDataItem.length > 0)
		{
			pendingData = pDataItem;
			pendingType = iType;
		}
	}

	/**
	 * 主动开启一个socket
	 */
	private synchronized void startChannel()
	{
		if (running)
		{
			// Any earlier server is stopped first, which closes its socket and streams before the
			// new accept thread binds the port.
			if (this.server != null)
			{
				this.server.stop();
			}
			this.server = null;
			this.server = new MessageChannelServer();
			new Thread(this.server, "StartMsgChannelThread").start();
			if (GlobalConfig.DEBUG)
			{
				Log.e("zcmu", "6805---->startChannel");
			}
		}
	}

	/**
	 * 向android客户端发送指令 并记录数据
	 * 
	 * @param outputStream
	 * @param strCmd
	 */
	private synchronized void sendMessage(OutputStream outputStream, String strCmd)
	{
		try
		{

			// The pending binary frame goes out before the text, with pendingType as its type
			// byte, so it reaches the client ahead of this command.
			if (pendingData != null && pendingData.length > 0)
			{
				ByteArrayOutputStream ba = new ByteArrayOutputStream();
				ba.write("W".getBytes()[0]);
				ba.write("L".getBytes()[0]);
				ba.write((byte) pendingType);
				ba.write(0);
				int len = pendingData.length;
				// int计算时占4个字节
				byte[] ret = new byte[4];
				ret[0] = (byte) (len >> 24);
				ret[1] = (byte) ((len >> 16) & 0xFF);
				ret[2] = (byte) ((len >> 8) & 0xFF);
				ret[3] = (byte) (len & 0xFF);
				ba.write(ret);
				ba.write(pendingData);
				outputStream.write(ba.toByteArray());
				outputStream.flush();
				ba.close();
				pendingData = null;
			}
			{
				// 发送字符串
				byte[] utf_stringBuffer = strCmd.getBytes();
				byte[] iRestLen = new byte[8];
				iRestLen[0] = "W".getBytes()[0];
				iRestLen[1] = "L".getBytes()[0];
				iRestLen[2] = (byte) 9;
				iRestLen[3] = 0;
				byte[] strLen = intToBytes(utf_stringBuffer.length);
				iRestLen[4] = strLen[0];
				iRestLen[5] = strLen[1];
				iRestLen[6] = strLen[2];
				iRestLen[7] = strLen[3];
				ByteArrayOutputStream ba = new ByteArrayOutputStream();
				ba.write(iRestLen);
				ba.write(utf_stringBuffer);
				outputStream.write(ba.toByteArray());
				outputStream.flush();
				ba.close();
			}
		}
		catch (Exception ex)
		{
			// Write failures are only logged; the command is already off the queue and is not
			// retried.
			if (GlobalConfig.DEBUG)
			{
				File saveFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/messageChannel.txt");
				try
				{

					PrintWriter socketFailWriter = new PrintWriter(new FileOutputStream(saveFile.getAbsolutePath(), true));

					ex.printStackTrace(socketFailWriter);
					socketFailWriter.flush();
					socketFailWriter.close();
				}
				catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
				}
			}
			if (GlobalConfig.DEBUG)
			{
				Utils.writeTxtToFile(
						Utils.formatTime(System.currentTimeMillis())
								+ "===messageChannelwriteData===Exception=="
								+ ex.toString(), "/Test/messageChannel.txt",
						true);
			}
		}
	}

	private static byte[] intToBytes(int value)
	{
		// Big-endian; 300 gives 00 00 01 2C.
		byte[] src = new byte[4];
		src[0] = (byte) (value >> 24);
		src[1] = (byte) ((value >> 16) & 0xFF);
		src[2] = (byte) ((value >> 8) & 0xFF);
		src[3] = (byte) (value & 0xFF);
		return src;
	}

	public void sendInitialCommand()
	{
		enqueueCommand(initialCommand);
	}

	/**
	 * 从Socket inputStream中获取数据
	 * 
	 * @param stream
	 * @param nSize
	 * @return
	 */
	private byte[] readBytes(InputStream stream, int nSize)
	{
		// Collects exactly nSize bytes in chunks of at most 8192, and returns fewer if the stream
		// ends or a read throws. For 0 or a negative size it logs the size and returns an empty
		// array.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try
		{
			if (nSize > 0)
			{
				byte[] data = new byte[Math.min(nSize, 8192)];
				int nRead = 0;
				while (byteArrayOutputStream.size() < nSize)
				{
					nRead = stream.read(data, 0, Math.min(data.length, nSize - byteArrayOutputStream.size()));
					if (nRead == -1)
					{
						break;
					}
					if (nRead > 0)
					{
						byteArrayOutputStream.write(data, 0, nRead);
					}
				}
			}
			else
			{
				logMessage("nSize: " + nSize);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * 接收到回传的二进制数据
	 * 
	 * @param buf
	 */
	void onBinaryReceived(byte[] buf)
	{
		if (callback != null)
		{
			callback.onBinary(buf);
		}
	}

	/**
	 * 接收到回传的字符串数据
	 * 
	 * @param strText
	 */
	void onTextReceived(String strText)
	{
		if (callback != null)
		{
			callback.onText(strText);
		}
	}

	/**
	 * 打印调试Log并返回给调用方
	 * 
	 * @param log
	 */
	private void logMessage(String log)
	{
		if (callback != null)
		{
			callback.log(log + "\n");
		}
	}

	/**
	 * 创建Server端Socket 监听android客户端连接
	 */
	private class MessageChannelServer implements Runnable
	{
		private ServerSocketEx serverSocket;

		private MessageChannelWriter writer;

		private MessageChannelReader reader;

		private MessageChannel outer = MessageChannel.this;

		/**
		 * Cleared by stop, although the accept loop itself checks only outer.running.
		 */
		private boolean active = false;

		private OutputStream outputStream = null;

		private InputStream inputStream = null;

		public MessageChannelServer()
		{
			active = true;
		}

		public final void stop()
		{
			active = false;
			// Closes the writer and reader first, then the streams, then the server socket.
			closeStreams();
		}

		private synchronized void closeStreams()
		{
			// 关闭客户端
			if (writer != null)
			{
				writer.stop();
				writer = null;
			}
			if (reader != null)
			{
				reader.stop();
				reader = null;
			}
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception ex)
				{
				}
				inputStream = null;
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Exception ex)
				{
				}
				outputStream = null;
			}
			if (serverSocket != null)
			{
				try
				{
					serverSocket.close();
				}
				catch (Exception ex)
				{
				}
				serverSocket = null;
			}
		}
        
		@Override
		public void run()
		{
			if (outer.running && active)
			{
				try
				{
					if (outer.running)
					{
						// 创建Socket 指令通讯连接
						serverSocket = new ServerSocketEx(networkInfo.getMainPort(), GlobalConfig.SOCKET_PROTOCOL_TYPE);

						serverSocket.setReuseAddress(true);

						// Each accepted client replaces the previous one: the old writer and
						// reader are stopped, which closes their streams, and commands queued for
						// the old client are discarded.
						while (outer.running)
						{
							Socket socket = serverSocket.accept();
							socket.setReuseAddress(true);
							socket.setSoLinger(true, 100);
							inputStream = socket.getInputStream();
							outputStream = socket.getOutputStream();
							// 线程用于写数据
							if (writer != null)
							{
								writer.stop();
								writer = null;
							}

							// 线程用于获取数据
							if (reader != null)
							{
								reader.stop();
								reader = null;
							}
							// 清空缓存数据
							outer.pendingCommands.clear();
							writer = new MessageChannelWriter(outputStream);
							reader = new MessageChannelReader(inputStream);

							new Thread(writer, "MsgChannelWriterThread").start();
							new Thread(reader, "MsgChannelReaderThread").start();
							if (GlobalConfig.DEBUG)
							{
								Log.e("check", "--messageChannel---success-->");
								Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "--messageChannel---success-->", "/Test/messageChannel.txt", true);
							}
						}
					}
				}
				catch (Exception ex)
				{
					// Any failure while creating the socket or accepting ends the accept thread.
					if (GlobalConfig.DEBUG)
					{
						Utils.writeTxtToFile(
								Utils.formatTime(System.currentTimeMillis())
										+ "===messageCreate===Exception=="
										+ ex.toString(), "/Test/messageChannel.txt",
								true);
						Log.e("msg","===messageCreate===Exception=="
								+ ex.toString());
						Log.e("check", "--messageChannel---success-->");
					}
					
					ex.printStackTrace();
				}
			}
		}

		
	}

	/**
	 * 推送指令给android客户端
	 */
	private class MessageChannelWriter implements Runnable
	{
		/**
		 * The writer shares the outer queue and reaches the stream through sendMessage.
		 */
		private MessageChannel outer = MessageChannel.this;

		private OutputStream outputStream = null;

		private boolean active = true;

		public MessageChannelWriter(OutputStream outputStream)
		{
			this.outputStream = outputStream;
		}

		public final void stop()
		{
			active = false;
			// Closing the stream makes any write still in progress fail.
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Exception ex)
				{
				}
				outputStream = null;
			}
		}

		private boolean isActive()
		{
			return (outer.running && active);
		}

		@Override
		public void run()
		{
			if (isActive())
			{
				outer.logMessage("MsgChannelMuController:start Channel Writer.");
				try
				{
					String strCmd = null;
					while (isActive())
					{
						// 检测请求队列
						while (!outer.pendingCommands.isEmpty())
						{
							strCmd = outer.pendingCommands.remove(0);
							outer.logMessage("MsgChannelMuController send:" + strCmd);
							// sendMessage is synchronized on the outer instance, so a send cannot
							// overlap setPendingData.
							outer.sendMessage(outputStream, strCmd);
							if (GlobalConfig.DEBUG)
							{
								Utils.writeTxtToFile(
										Utils.formatTime(System.currentTimeMillis())
												+ "===messageChannelWrite===strCmd=="
												+ strCmd, "/Test/messageChannel.txt",
										true);
							}
						}
						Thread.sleep(10);
					}
				}
				catch (Exception ex)
				{
					if (GlobalConfig.DEBUG)
					{
						Log.e("msg", "WriterException---->"+ex.getMessage());
						Utils.writeTxtToFile(
								Utils.formatTime(System.currentTimeMillis())
										+ "===messageChannelWrite===Exception=="
										+ ex.toString(), "/Test/messageChannel.txt",
								true);
					}
					outer.logMessage("MsgChannelMuController:Msg Channel Writer Error.");
				}
			}
		}
	}

	/**
	 * 接收从android客户端发回的指令
	 */
	private class MessageChannelReader implements Runnable
	{
		private MessageChannel outer = MessageChannel.this;

		private InputStream inputStream = null;

		private boolean active = true;

		public MessageChannelReader(InputStream inputStream)
		{
			this.inputStream = inputStream;
		}

		public final void stop()
		{
			active = false;
			// Closing the stream makes a blocked read return or throw, which lets the loop end.
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception ex)
				{
				}
				inputStream = null;
			}
		}

		private boolean isActive()
		{
			return (outer.running && active);
		}

		@Override
		public void run()
		{
			if (isActive())
			{
				outer.logMessage("MsgChannelMuController:start Channel Reader.");
				try
				{
					byte bMark[] = null;

					while (isActive())
					{
						// Same framing as the writer: 87 and 76 are 'W' and 'L'; a block without
						// that marker is dropped and the next 4 bytes are tried.
						bMark = readBytes(inputStream, 4); // {87,76,0,0}
						
						if ((bMark != null) && (bMark.length == 4))
						{
							if ((bMark[0] == 87) && (bMark[1] == 76))
							{
								byte bType = bMark[2]; // iType
								byte bNRVA = bMark[3]; 
								// A positive fourth byte gives the number of extra header bytes,
								// which are read and skipped.
								if (bNRVA > 0)
								{
									readBytes(inputStream, bNRVA &0xFF);
								}
								// 获取数据长度
								bMark = readBytes(inputStream, 4);
								if ((bMark != null) && (bMark.length == 4))
								{
									int nNALUsize = ((bMark[0] & 0xFF) << 24) + ((bMark[1] & 0xFF) << 16) + ((bMark[2] & 0xFF) << 8) + (bMark[3] & 0xFF);
									if (nNALUsize > 0)
									{
										// 存在缓存数据
										byte[] bufData = readBytes(inputStream, nNALUsize);
										// Type 9 is decoded with the platform default charset and
										// passed to onText; type 12 goes to onBinary; frames of
										// any other type are read and dropped.
										if (bType == 9)
										{
											String strData = new String(bufData);
											if (GlobalConfig.DEBUG)
											{
												Utils.writeTxtToFile(
														Utils.formatTime(System.currentTimeMillis())
																+ "===messageChannelRead===iType=="
																+ bType + "===strData=="
																+ strData, "/Test/messageChannel.txt",
														true);
											}
											onTextReceived(strData);
										}
										if (bType == 12)
										{
											if (GlobalConfig.DEBUG)
											{
												Utils.writeTxtToFile(
														Utils.formatTime(System.currentTimeMillis())
																+ "===messageChannelRead===iType=="
																+ bType + "===bufData=="
																+ bufData, "/Test/messageChannel.txt",
														true);
											}
											callback.onBinary(bufData);
										}
									}
								}
							}
						}
					}
				}
				catch (Exception ex)
				{
					if (GlobalConfig.DEBUG)
					{
						Log.e("msg", "ReaderException---->"+ex.getMessage());
						Utils.writeTxtToFile(
								Utils.formatTime(System.currentTimeMillis())
										+ "===messageChannelRead===Exception=="
										+ ex.toString(), "/Test/messageChannel.txt",
								true);
					}
					outer.logMessage("MsgChannelMuController:Msg Channel Reader Error.");
				}
			}
		}
	}
}
