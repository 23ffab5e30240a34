/*
 * Runs a server socket on the port from ServerConfig.getThirdPort(), serves one client connection
 * at a time, and exchanges framed packets with it. start() launches a ServerChannel thread. Its
 * accept loop builds a fresh ChannelWriter and ChannelReader for each new client, replacing those
 * of the previous client. sendData() frames outgoing bytes through the current writer. The reader
 * parses incoming frames, hands type 20 payloads to the DataChannelCallback and answers type 9
 * heartbeat requests. The controller's volatile running flag is polled by every inner loop. After
 * a socket error the channel closes its resources and restarts itself one second later through the
 * Handler.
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

public class CarDataChannelController {
	private DataChannelCallback listener;
	/**
	 * Cleared by stop() and whenever a new client is accepted.
	 */
	private Vector<String> pendingItems = new Vector<String>();
	/* 写的Socket数据流 */
	private volatile ChannelWriter writer;
	private ServerChannel serverChannel;// 通道
	/* 运行标志 */
	private volatile boolean running;
	private ServerConfig networkConfig;
	
	private Handler handler;

	/**
	 * 构造函数
	 * @param listener
	 */
	public CarDataChannelController(DataChannelCallback listener, Context context) {
		this.listener = listener;
		// The Handler binds to the Looper of the thread running this constructor, and the
		// reconnect in ServerChannel.run is posted there, so the constructor must run on a Looper
		// thread such as the main thread.
		handler = new Handler();
		networkConfig = ServerConfig.getInstance(context);
	}

	/**
	 * 启动
	 */
	public void start() {
		// A second start() while already running does nothing; after stop(), a new start() builds
		// a fresh ServerChannel.
		if (!running ) {
			running = true;
			startChannel();
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		// Cleared before the channel is closed so the accept loop and the reader, which poll this
		// flag, exit. The restart that the error path still posts then finds it false and returns
		// at once.
		running = false;
		try {
			Thread.sleep(50);
		} catch (Exception e) {}
		// 关闭通道
		if (serverChannel != null) {
			serverChannel.stop();
			serverChannel = null;
		}
		pendingItems.clear();
		if (GlobalConfig.DEBUG) {
			Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===stop------>", "/Test/CarDataChannelMuController.txt", true);
		}
	}

	// <写>
	/**
	 * 将数据发送给Socket
	 */
	public void sendData(final byte[] data, final int type) {
		// Each call writes on its own thread, so the caller never blocks on the socket; frames
		// from separate calls may therefore reach the wire in any order.
		new Thread(new Runnable() {
			public void run() {
					// Snapshot of the volatile field, so a concurrent reconnect or stop cannot
					// null it between the check and the use; with no client connected the data is
					// dropped.
					ChannelWriter w = writer;
					if (w != null) {
										w.writeData(data, type);
					}
					if (GlobalConfig.DEBUG) {
						Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) 
								+ "----CarDataChannelMuController----SendData---length--->" 
								+ data.length + "--type--->" + type,
								"/Test/CarDataChannelMuController.txt", true);
					}
			}
		}).start();
	}

	// </写>

	/**
	 * 启动
	 */
	private synchronized void startChannel() {
		if (!running)
			return;
		// Any previous channel is stopped first, so its socket and streams are closed before a new
		// one is bound.
		if (serverChannel != null) {
			serverChannel.stop();
			serverChannel = null;
		}
		serverChannel = new ServerChannel();
		new Thread(serverChannel, "StartPotrChannelThread").start();
		if (GlobalConfig.DEBUG) {
			Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===startChannel------>", "/Test/CarDataChannelMuController.txt", true);
		}
	}

	/**
	 * 通道服务
	 */
	private class ServerChannel implements Runnable {
		private CarDataChannelController outer = CarDataChannelController.this;
		/* 运行标志 */
		private volatile boolean running = false;
		private ServerSocketEx serverSocket;
		/* Socket数据流 */
		private OutputStream output = null;
		private InputStream input = null;
		private ChannelReader reader;

		public ServerChannel() {
			running = true;
		}

		/**
		 * Clearing the flag and then closing the server socket makes a blocked accept() throw,
		 * which sends run() into its catch block.
		 */
		public final void stop() {
			running = false;
			closeResources();
		}

		/**
		 * Synchronized so stop() from another thread and the error path in run() don't close the
		 * same objects at once; every field is nulled, so a repeated call does nothing.
		 */
		private synchronized void closeResources() {
			if (outer.writer != null) {
				outer.writer.close();
				outer.writer = null;
			}
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {}
				input = null;
			}
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {}
				output = null;
			}
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (Exception e) {}
				serverSocket = null;
			}
		}

		public void run() {
			// Checked on every entry, because the error path reruns this same Runnable; if stop()
			// ran in the meantime, no socket is bound again.
			if (outer.running && running) {
				try {
					if (outer.running) {
						serverSocket = new ServerSocketEx(networkConfig.getThirdPort(),
								GlobalConfig.SOCKET_PROTOCOL_TYPE);
						serverSocket.setReuseAddress(true);
						// Each pass waits for a new client, and accepting one closes the previous
						// client's writer and reader, so only the latest client is served.
						while (outer.running) {
							Socket s = serverSocket.accept();
				            s.setReuseAddress(true);
				            // A linger of 100 seconds means close() on this socket may wait up to
				            // that long for unsent data.
				            s.setSoLinger(true, 100);
							input = s.getInputStream(); // 获取Socket的输入流
							output = s.getOutputStream(); // 获取Socket的输出流
							if (outer.writer != null) {
								outer.writer.close();
								outer.writer = null;
							}
							if (reader != null) {
								reader.close();
								reader = null;
							}
							outer.pendingItems.clear();
							// Published through the volatile outer field before its thread starts,
							// so sendData() can use the new writer immediately.
							outer.writer = outer.new ChannelWriter(output);
							reader = outer.new ChannelReader(input);
							new Thread(outer.writer, "PortChannelWriterThread").start();
							new Thread(reader, "PortChannelReaderThread").start();
							
							if (GlobalConfig.DEBUG) {
								Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())  + "===CarDataChannel---success---->", "/Test/CarDataChannelMuController.txt", true);
							}
						}
					}
				} catch (Exception e) {
					if (GlobalConfig.DEBUG) {
						Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) 
								+ "===Exception----->" + e.getMessage(), "/Test/CarDataChannelMuController.txt", true);
					}
					e.printStackTrace();
					// 网络故障等
					closeResources();
					// 延时1秒再进行重新连接
					try {
						// Waits one second, then posts the restart to the Handler's Looper, which
						// runs this same instance on a new thread; run() checks both flags again
						// there.
						Thread.sleep(1000L);
					} catch (Exception ex) {
						// sleep异常:不作处理
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (ServerChannel.this != null) {
								new Thread(ServerChannel.this, "StartPotrChannelThread").start();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * 通道写
	 */
	private class ChannelWriter implements Runnable {
		private CarDataChannelController outer = CarDataChannelController.this;
		/* Socket数据流 */
		private OutputStream output = null;
		/* 运行标志 */
		private boolean running = true;

		public ChannelWriter(OutputStream output) {
			this.output = output;
		}

		public final void close() {
			this.running = false;
			if (this.output != null) {
				try {
					this.output.close();
				} catch (Exception e) {}
				this.output = null;
			}
		}

		/**
		 * 将数据进行包装后，发送给Socket
		 */
		private synchronized void writeData(byte[] data, int type) {
			try {
				// Null or empty data sends nothing, not even a header.
				if (data != null && data.length > 0) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Frame layout: magic 'W' 'L' (87, 76), one type byte, one address-length
					// byte, a 4-byte big-endian payload length, then the payload. For example, 300
					// bytes of type 20 get the header 87 76 20 0 0 0 1 44.
					baos.write(87); // flag
					baos.write(76);
					baos.write(type); // iType
					baos.write(0); // 地址长度，目前都用0
					byte[] b = intToBytes(data.length); // 数据长度
					baos.write(b);
					baos.write(data); // 数据
					
					// The whole frame is built in memory and written in one call under this
					// writer's lock, so concurrent sendData threads cannot interleave the bytes of
					// different frames.
					this.output.write(baos.toByteArray());
					this.output.flush();
					baos.close();
				}
			} catch (Exception e) {
				if (GlobalConfig.DEBUG) {
					File file = new File(Environment.getExternalStorageDirectory().getPath(), "/Test/CarDataChannelMuController.txt");
					try {
						PrintWriter pw = new PrintWriter(new FileOutputStream(
								file.getAbsolutePath(), true));
						e.printStackTrace(pw);
						pw.flush();
						pw.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
				}
			if (GlobalConfig.DEBUG) {
				Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===writeData---Exception--->" + e.getMessage(), "/Test/CarDataChannelMuController.txt", true);
			}
			}
		}

		public void run() {
			// 写操作在writeData中同步完成，此线程只检查一次运行标志
			if (!(outer.running && running)) {
			}
		}
	}

	/**
	 * 通道读
	 */
	private class ChannelReader implements Runnable {
		private InputStream input = null;
		/* 运行标志 */
		private volatile boolean running = true;

		public ChannelReader(InputStream input) {
			this.input = input;
		}
		
		public final void close() {
			this.running = false;
			if (this.input != null) {
				try {
					this.input.close();
				} catch (Exception e) {}
				this.input = null;
			}
		}
		/**
		 * True only while both the controller and this reader are running, so either stop() or a
		 * replacement connection ends the loop.
		 */
		private boolean isRunning() {
			return CarDataChannelController.this.running && running;
		}

		public void run() {
			if (isRunning()) {
				try {
					while (isRunning()) {
						// Reads the fixed 4-byte head; a null or short result means end of stream
						// or an I/O error and ends the reader.
						byte[] b = readBuffer(input, 4);
						if (b == null || b.length < 4) {
							break;
						}
						if (b != null && b.length == 4) {
							// A head without the 'W' 'L' magic is discarded and the next 4 bytes
							// are tried, so the reader moves through the stream in 4-byte steps
							// until it finds the magic.
							if (b[0] == 'W' && b[1] == 'L') {
									byte iType = b[2];
									int addrLength = b[3] & 0xFF;
									if (addrLength > 0) {
										// 跳过地址数据
										readBuffer(input, addrLength);
									}
									byte[] array = readBuffer(input, 4);
									if (array != null && array.length == 4) {
										// Bytes 0 0 1 44 give a length of 300. A length of 0 reads
										// no payload and dispatches nothing.
										int length = bytesToInt(array, 0);
										if (length > 0) {
											byte[] result_byte = readBuffer(
													input, length);
											// A payload cut short by end of stream stops the
											// reader instead of dispatching a partial frame.
											if (result_byte == null || result_byte.length < length) {
												break;
											}
												if (GlobalConfig.DEBUG) {
													Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) 
															+ "---CarDataChannelMuController---ReadData--iType--->" + iType 
															+ "---length--->" + result_byte.length,
															"/Test/CarDataChannelMuController.txt", true);
												}
												// Type 20 payloads go straight to the callback; type
												// 9 payloads are parsed as a JSON command.
												if (iType == 20) {
													 if (result_byte != null) {
														 if (listener != null) {
														 listener.onDataReceived(result_byte,0);
														 }
													 }
												} else if (iType == (byte) 0x09) {
													try {
													String real = new String(result_byte);
													JSONObject jsonObj = new JSONObject(real);
													JSONObject commandObj = jsonObj.getJSONObject("command");
													String method = commandObj.getString("method");
													if (method
															.equals("reqHeartbeat")) {
														JSONObject extData = commandObj.getJSONObject("extData");
														
														if (extData.has("heartbeatType")) {// 心跳类型
															int heartbeatType = extData.getInt("heartbeatType");
															// Only a reqHeartbeat command with heartbeatType 1
															// is answered, by sending CommandFactory's heartbeat
															// command back as a type 9 frame. Other JSON is
															// ignored, and parse errors are only logged.
															if (heartbeatType == 1) {// 设备上报心跳
																
															new Thread(new Runnable() {
																@Override
																public void run() {
																	CarDataChannelController.this.sendData(
																			CommandFactory.getHeartbeatCommand()
																					.getBytes(),
																			9);
																}
															}).start();
															}
														}																									
													}
													} catch (Exception je) {
														if (GlobalConfig.DEBUG) {
															Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===ChannelReader---JSON---Exception--->" + je.getMessage(), "/Test/CarDataChannelMuController.txt", true);
														}
													}
												}
										}
									}
							}
						}
						Thread.sleep(1L);
					}
				} catch (Exception e) {
					if (GlobalConfig.DEBUG) {
						Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===ChannelReader---Exception--->" + e.getMessage(), "/Test/CarDataChannelMuController.txt", true);
					}
				}
			}
		}
	}

	/* <自定义协议包装> */
	private static final int bytesToInt(byte[] buffer, int offset) {
		// Big-endian decode of four bytes starting at offset, the inverse of intToBytes; for
		// example, {0,0,1,44} gives 256 + 44 = 300.
		int i = ((buffer[0 + offset] & 0xFF) << 24)
				+ ((buffer[1 + offset] & 0xFF) << 16)
				+ ((buffer[2 + offset] & 0xFF) << 8) + (buffer[3 + offset] & 0xFF);
		return i;
	}

	/**
	 * Encodes the most significant byte first, so 300 becomes {0,0,1,44}.
	 */
	private static byte[] intToBytes(int value) {
		final byte[] buffer = new byte[4];
		buffer[0] = (byte) (value >> 24);
		buffer[1] = (byte) ((value >> 16) & 0xFF);
		buffer[2] = (byte) ((value >> 8) & 0xFF);
		buffer[3] = (byte) (value & 0xFF);
		return buffer;
	}

	/**
	 * Blocks until exactly len bytes arrive or the stream ends. At end of stream it returns the
	 * shorter array read so far; on an exception it returns null, and for len <= 0 an empty array.
	 * Each read asks for at most 8192 bytes, then only for what remains: after 16384 of 20000
	 * bytes it asks for 3616.
	 */
	private static byte[] readBuffer(InputStream in, int len) {
		ByteArrayOutputStream bytesWriter = new ByteArrayOutputStream();
		try {
			if (len > 0) {
				byte[] chunk = new byte[Math.min(len, 8192)];
				while (bytesWriter.size() < len) {
					int ret = in.read(chunk, 0, Math.min(chunk.length,
							len - bytesWriter.size()));
					if (ret == -1) {
						break;
					} else if (ret <= 0) {
						continue;
					}
					bytesWriter.write(chunk, 0, ret);
				}
			}
		} catch (Exception e) {
			if (GlobalConfig.DEBUG) {
				Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis()) + "===readBuffer---Exception--->" + e.getMessage(), "/Test/CarDataChannelMuController.txt", true);
			}
			e.printStackTrace();
			return null;
		}
		return bytesWriter.toByteArray();
	}
}
