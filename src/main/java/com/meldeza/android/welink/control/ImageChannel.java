/*
 * Serves screen image data to one connected client over a ServerSocketEx on the backup port, and
 * passes frames the client sends back to a DataChannelListener. start launches an accept thread;
 * each accepted connection replaces the shared input and output streams and starts a fresh
 * ImageChannelReader. Outgoing data from onBufferChanged (type 6) and notifyScreenNotUpdated (type
 * 255) goes through writeData, which adds an 8-byte header, and then through the synchronized
 * writeFrame to the current output stream. The running flag is shared by every thread here:
 * setRunning(false) clears it, and closeChannel releases the reader, streams, server socket and
 * queue.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meldeza.android.welink.muapi.WLMuManager;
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
 * 图像传输socket 用于传输当前屏幕图像
 */
public class ImageChannel
{
	/**
	 * Supplies the backup port that the image server socket listens on.
	 */
	private ServerConfig networkInfo;

	private Context context;

	// 传输通讯套接字
	private ServerSocketEx serverSocket;

	/**
	 * Most recently accepted client; each new accept overwrites it, and earlier clients are not
	 * tracked.
	 */
	private Socket socket;

	// 发送套接字对当前主套接字的数据流
	private OutputStream outputStream = null;

	/**
	 * Read only by the current ImageChannelReader; replaced on every new connection and nulled by
	 * closeChannel.
	 */
	private InputStream inputStream = null;

	/**
	 * Receives each complete payload read from the client, together with its type byte.
	 */
	private DataChannelListener listener;

	// 标示音视频通道是否开始
	private boolean running;

	/**
	 * Frame most recently taken from pendingBuffers in writeFrame; it is only touched while the
	 * object lock is held.
	 */
	private byte[] buffer;

	/**
	 * Derived from the API level in the constructor and exposed through getCodecMode.
	 */
	private int codecMode = 1;

	private int osApi = 0;

	/** 发送的缓冲区 */
	private Vector<byte[]> pendingBuffers = new Vector<byte[]>();

	// 获取图片数据线程
	private ImageChannelReader reader;

	/**
	 * 创建ImageChannel对象
	 *
	 * @param context
	 * @param listener
	 *            数据回调与网络回调
	 */
	public ImageChannel(Context context, DataChannelListener listener)
	{
		this.context = context;
		this.listener = listener;

		// Constructing a Handler requires the calling thread to have a Looper, so the constructor
		// must run on such a thread; the instance itself is not stored.
		new Handler();
		networkInfo = ServerConfig.getInstance(context);
		// The API level is read once, and the codec mode follows from it.
		this.osApi = Utils.getAndroidOsApi();
		this.codecMode = Utils.formatCodecModec(osApi);
	}

	/**
	 * 开启socket监听
	 */
	void start()
	{
		// Repeat calls do nothing until setRunning(false) clears the flag, so each run starts only
		// one accept thread.
		if (!running)
		{
			running = true;
			startAcceptThread(true);
		}
	}

	void setRunning(boolean running)
	{
		this.running = running;
		// Clearing the flag ends the accept loop and the reader loop at their next check, and
		// closeChannel then releases the streams and the server socket.
		if (!this.running)
		{
			closeChannel();
			if (GlobalConfig.DEBUG)
			{
				Log.e("check", "imageChannelClose---->");
				Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===VedioChannel===cancelChannel==", "/Test/ImgChannel.txt", true);
			}
		}
	}

	int getCodecMode()
	{
		return codecMode;
	}

	/**
	 * 启动一个socket连接 重点 里面开启了ImageChannelReader()对象的线程
	 */
	private synchronized void startAcceptThread(final boolean isImageChannel)
	{
		if (running)
		{
			// 开始视频传输
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						// start always passes true, so a new server socket is created even if one
						// already exists.
						if (running && (isImageChannel || (serverSocket == null)))
						{
							// 创建Socket 传输数据通讯连接
							serverSocket = new ServerSocketEx(networkInfo.getBackupPort(), GlobalConfig.SOCKET_PROTOCOL_TYPE);
							serverSocket.setReuseAddress(true);
							// Each accepted client replaces the previous one: the old streams are
							// closed and a new reader is started, so writes always go to the
							// newest connection.
							while (running)
							{
								socket = serverSocket.accept();

								socket.setReuseAddress(true);
								// Closing the socket then waits up to 100 seconds for unsent data.
								socket.setSoLinger(true, 100);
								if (GlobalConfig.DEBUG)
								{
									Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "ReceiveBufferSize-->" + socket.getReceiveBufferSize()
											+ "--setSendBufferSize-->" + socket.getSendBufferSize(), "/Test/ImgChannel.txt", true);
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
								inputStream = socket.getInputStream();
								outputStream = socket.getOutputStream();
								// 开启线程 用于读取客户端发回的数据
								if (reader != null)
								{
									reader.stop();
									reader = null;
								}
								reader = new ImageChannelReader();
								new Thread(reader, "ImgChannelReaderThread").start();
								if (GlobalConfig.DEBUG)
								{
									Log.e("check", "--imageChannel---success-->");
									Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===VedioChannel===startChannel==", "/Test/ImgChannel.txt",
											true);
								}
							}
						}
					}
					catch (Exception ex)
					{
						// A failure while creating the socket or accepting ends this thread, and
						// no further clients are accepted until the channel is stopped and started
						// again.
						if (GlobalConfig.DEBUG)
						{
							Log.e("check", "--imageChannel---Exception-->"+ex.getMessage());
							Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===VedioChannelCreate===Exception==" + ex.toString(),
									"/Test/ImgChannel.txt", true);
							Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===VedioChannelCreate===Exception==" + ex.toString(),
									"/Test/ImgChannelLength.txt", true);
						}
						ex.printStackTrace();
					}
				}
			}, "StartImgChannelThread").start();
		}
	}


	private synchronized void closeChannel()
	{
		// The reader is stopped before its stream is closed, so a read failure on the closed
		// stream happens in a loop that is already told to end; queued frames are dropped at the
		// end.
		if (reader != null)
		{
			reader.stop();
			reader = null;
		}
		// 关闭客户端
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

		if (pendingBuffers != null)
		{
			pendingBuffers.clear();
		}
	}

	/**
	 * 从Socket inputStream中获取数据
	 *
	 * @param nSize
	 * @return
	 */
	private byte[] readBytes(int nSize)
	{
		// Collects exactly nSize bytes in chunks of at most 8192, and returns fewer if the stream
		// ends or a read throws; it returns an empty array when nSize is 0 or negative. For nSize
		// 20000 it reads up to 8192, 8192 and then 3616 bytes, so callers compare the returned
		// length with the size they asked for.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try
		{
			if (nSize > 0)
			{
				byte[] data = new byte[Math.min(nSize, 8192)];
				int nRead = 0;
				while (byteArrayOutputStream.size() < nSize)
				{
					nRead = inputStream.read(data, 0, Math.min(data.length, nSize - byteArrayOutputStream.size()));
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
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * 暂无数据通知
	 */
	public void notifyScreenNotUpdated()
	{
		final byte[] data = "the screen does not update".getBytes();
		// Android does not allow socket I/O on the main thread, so from there the write moves to a
		// new thread; from any other thread it runs inline.
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					writeData(data, 255);
				}
			}).start();
		}
		else
		{
			writeData(data, 255);
		}
	}

	/**
	 * 帧数据改变时调用
	 *
	 * @param buf
	 */
	public synchronized void onBufferChanged(final byte[] buf)
	{
		if (GlobalConfig.DEBUG)
		{
			Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---onBufferChanged-->" + buf.length, "/Test/onBufferChanged.txt", true);
		}
		// The same main-thread rule as in notifyScreenNotUpdated applies; screen data is sent as
		// type 6.
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					writeData(buf, 6);
				}
			}).start();
		}
		else
		{
			writeData(buf, 6);
		}
	}

	/**
	 * 写数据
	 *
	 * @param buf
	 * @param type
	 */
	private void writeData(byte[] buf, int type)
	{
		if (GlobalConfig.DEBUG)
		{
			Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---writeData-->" + buf.length + "---" + type, "/Test/writeData.txt", true);
		}

		// Data is dropped without notice while the channel is not running.
		if (running)
		{
			try
			{
				// Header layout: 'W', 'L', the type byte, a zero byte, and then the payload length
				// as 4 big-endian bytes. A 300-byte type-6 buffer becomes 57 4C 06 00 00 00 01 2C,
				// followed by the payload, for 308 bytes in total.
				ByteArrayOutputStream ba = new ByteArrayOutputStream();
				ba.write("W".getBytes()[0]);
				ba.write("L".getBytes()[0]);
				ba.write((byte) type);
				ba.write(0);
				int len = buf.length;
				// int计算时占4个字节
				byte[] ret = new byte[4];
				ret[0] = (byte) (len >> 24);
				ret[1] = (byte) ((len >> 16) & 0xFF);
				ret[2] = (byte) ((len >> 8) & 0xFF);
				ret[3] = (byte) (len & 0xFF);

				ba.write(ret);

				ba.write(buf);

				writeFrame(ba.toByteArray(), ba.size());

				ba.close();
			}
			catch (Exception ex)
			{
				if (GlobalConfig.DEBUG)
				{
					Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===writeDataException=====" + ex.getMessage(), "/Test/ImgChannel.txt",
							true);
					Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===writeDataException=====" + ex.getMessage(),
							"/Test/ImgChannelLength.txt", true);
				}
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 写入数据到outputStream中
	 *
	 * @param data
	 * @param length
	 */
	private synchronized void writeFrame(byte[] data, int length)
	{
		// Synchronized, so whole frames from different threads never interleave on the stream.
		if (data != null)
		{
			try
			{
				if (outputStream != null)
				{
					// The frame is queued, and after a 5 ms pause the oldest queued frame is taken
					// and written.
					pendingBuffers.add(data);
					if (!pendingBuffers.isEmpty() && running)
					{
						Thread.sleep(5);
						buffer = pendingBuffers.remove(0);
					}
					outputStream.write(buffer, 0, buffer.length);

					if (GlobalConfig.DEBUG)
					{
						byte[] typeCode = new byte[4];
						// Bytes 4 to 7 of a frame hold the big-endian payload length written by
						// writeData.
						System.arraycopy(buffer, 4, typeCode, 0, 4);
						Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---数据长度--- " + Utils.toInt(typeCode, 0),
								"/Test/ImgChannelHead.txt", true);
					}

					if (GlobalConfig.DEBUG)
					{
						byte[] typeCode = new byte[8];
						System.arraycopy(buffer, 0, typeCode, 0, 8);
						Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "---前8位-->" + formatHeadHex(typeCode) + "---Len-->"
								+ (buffer.length - typeCode.length), "/Test/ImgChannelHead.txt", true);
					}
					if (GlobalConfig.DEBUG)
					{
						Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===imgWrite---实际发送---length--->" + length + "---buffer.length--->" + buffer.length, "/Test/ImgChannelLength.txt", true);
					}
					outputStream.flush();
					Thread.sleep(1);
				}
			}
			catch (Exception ex)
			{
				if (GlobalConfig.DEBUG)
				{
					File saveFile = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/ImgChannel.txt");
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
				// Any write failure, such as a dropped client, stops the whole session through
				// WLMuManager, not just this channel.
				WLMuManager.getInstance(context).stopWeLink();
				if (GlobalConfig.DEBUG)
				{
					Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===VedioChannelWrite===Exception==" + ex.toString(),
							"/Test/ImgChannel.txt", true);
					Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===VedioChannelWrite===Exception==" + ex.toString(),
							"/Test/ImgChannelHead.txt", true);
					Log.e("check", "异常后断开互联----Exception-->" + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Renders the first 8 bytes as zero-padded lowercase hex, each preceded by a space; for
	 * example, 0x57 0x4C 0x06 0x00 starts as " 57 4c 06 00". The array must hold at least 8 bytes.
	 */
	private static String formatHeadHex(byte[] head)
	{
		String result="";
		for(int i=0;i<8;i++){
			String hex= Integer.toHexString(head[i] & 0xFF);
			if(hex.length()==1){
				hex='0'+hex;
			}
			result+=" "+hex;
		}
		return result;
	}

	/**
	 * 从Socket接收图片数据
	 *
	 */
	private class ImageChannelReader implements Runnable
	{
		private ImageChannel outer = ImageChannel.this;

		/**
		 * Cleared by stop, so a replaced reader ends even while the channel as a whole keeps
		 * running.
		 */
		private boolean active = true; // 标识符

		public ImageChannelReader()
		{
			active = true;
		}

		public final void stop()
		{
			active = false;
		}

		private boolean isActive()
		{
			// The loop continues only while both the channel and this reader are active.
			return (outer.running && active);
		}

		@Override
		public void run()
		{
			if (isActive())
			{
				try
				{
					byte bMark[] = null;
					while (isActive())
					{
						// Frames use the same header as writeData; 87 and 76 are 'W' and 'L'. A
						// block without that marker is dropped and the next 4 bytes are tried.
						bMark = readBytes(4); // {87,76,0,0}
						if ((bMark != null) && (bMark.length == 4))
						{
							if ((bMark[0] == 87) && (bMark[1] == 76))
							{
								byte bType = bMark[2];
								// A non-zero fourth byte, from 0 to 255 after masking, gives the
								// number of extra header bytes, which are read and skipped.
								int bNRVA = bMark[3] & 0xFF;
								if (bNRVA > 0)
								{
									readBytes(bNRVA &0xFF);
								}
								bMark = readBytes(4);// 获取数据长度 数据大于0 并继续读取数据
								if ((bMark != null) && (bMark.length == 4))
								{
									// Big-endian length; the bytes 00 00 01 2C give 300.
									int nNALUsize = ((bMark[0] & 0xFF) << 24) + ((bMark[1] & 0xFF) << 16)
											+ ((bMark[2] & 0xFF) << 8) + (bMark[3] & 0xFF);
									if (nNALUsize > 0)
									{
										// 存在缓存数据
										byte[] bufData = readBytes(nNALUsize);
										if (GlobalConfig.DEBUG) {
											Utils.writeTxtToFile(
													Utils.formatTime(System.currentTimeMillis())
															+ "==1=VedioChannelReader===bufData=="
															+ bufData.length,
													"/Test/ImgChannel.txt", true);
										}
										// A payload cut short by the end of the stream is not
										// delivered.
										if (outer.listener!=null && bufData.length == nNALUsize){
											outer.listener.onData(bType, bufData);
										}
									}
								}
							}
						}
						Thread.sleep(1);
					}
				}
				catch (Exception ex)
				{
					if (GlobalConfig.DEBUG)
					{
						Utils.writeTxtToFile(
								Utils.formatTime(System.currentTimeMillis())
										+ "===VedioChannelReader===Exception=="
										+ ex.toString(), "/Test/ImgChannel.txt",
								true);
						Utils.writeTxtToFile(
								Utils.formatTime(System.currentTimeMillis())
										+ "===VedioChannelReader===Exception=="
										+ ex.toString(),
								"/Test/ImgChannelLength.txt", true);
					}
				}
			}
		}
	}
}
