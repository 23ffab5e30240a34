/*
 * Wraps one HttpURLConnection or HttpsURLConnection at a time for a single request/response
 * exchange, with the scheme prefix picking which of the two connection fields is in use. The calls
 * follow a fixed order: connect(url) opens the connection object and sendRequest configures and
 * connects it. For POST and PUT, write and endWrite stream the body. getResponseHeader builds the
 * raw header text and sets the gzip flag, read pulls body chunks until it returns an empty array,
 * and disconnect releases everything so the instance can be reused. Call getResponseHeader before
 * the first read, because read decides on gzip decompression only once, when it opens its stream.
 */
package com.ellaza.mapdal;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Http Connection.
 */
final class HttpConnection {

	private static final String TAG = "[HttpConnection]";

	/**
	 * Milliseconds, applied separately as both the connect timeout and the read timeout.
	 */
	private static final int DEFAULT_TIMEOUT = 10000;

	/**
	 * Used only when mIsHttps is false; mHttpsConnection plays the same role when it is true.
	 */
	private HttpURLConnection mHttpConnection;
	private boolean mIsGzip;
	/**
	 * Set by the send methods, true only for POST or PUT; write refuses to run while it is false.
	 */
	private boolean mIsWritable;
	/**
	 * Cache of the header text built by getResponseHeader; connect resets it so each new request
	 * rebuilds it.
	 */
	private String mRawResponseHeader;
	/**
	 * Both buffered streams are created lazily on the first write or read and reset to null on
	 * disconnect.
	 */
	private BufferedOutputStream mBufferedOutputStream;
	private BufferedInputStream mBufferedInputStream;
	private String mUrl;
	private boolean mIsHttps;
	private HttpsURLConnection mHttpsConnection;
	/**
	 * Field initializers run before the constructor body, so the null check below sees the context
	 * already fetched.
	 */
	private final Context mContext = NativeEnv.getContext();

	HttpConnection() {
		if (null == mContext) {
			throw new RuntimeException("NativeEnv is not initialized!");
		}

		mHttpConnection = null;
		mRawResponseHeader = null;
		mBufferedOutputStream = null;
		mBufferedInputStream = null;
		mUrl = null;
		mIsHttps = false;
	}

	private boolean connect(String url) {
	       boolean rc = true;

	        // Only logs; the old connection fields are simply overwritten below.
	        if (null != mUrl || null != mHttpsConnection || null != mHttpConnection) {
	            Logger.d(TAG, "[connect] old url is " + mUrl);
	        }
	        mUrl = url;
	        Logger.d(TAG, "[connect] URL: " + url);

	        if (url.startsWith("https")) {
	            try {
	                // openConnection only creates the object; no network traffic happens until
	                // connect() in the send methods.
	                mHttpsConnection = (HttpsURLConnection) new URL(url).openConnection();
	                mIsHttps = true;
	            } catch (MalformedURLException e) {
	                Logger.d(TAG, "Faile to create connection!");
	                e.printStackTrace();
	                rc = false;
	            } catch (IOException e) {
	                e.printStackTrace();
	                rc = false;
	            } catch (Exception e) {
	                Logger.e(TAG, "Failed to create connection!");
	                e.printStackTrace();
	                rc = false;
	            }
	        } else if (url.startsWith("http")) {
	            try {
	                mHttpConnection = (HttpURLConnection) new URL(url).openConnection();
	                mIsHttps = false;
	            } catch (MalformedURLException e) {
	                Logger.e(TAG, "Failed to create connection!");
	                e.printStackTrace();
	                rc = false;
	            } catch (IOException e) {
	                Logger.e(TAG, "Failed to create connection!");
	                e.printStackTrace();
	                rc = false;
	            } catch (Exception e) {
	                Logger.e(TAG, "Failed to create connection!");
	                e.printStackTrace();
	                rc = false;
	            }
	        } else {
	            // Unlike the branches above, this path throws instead of returning false, so
	            // unknown schemes propagate to the caller.
	            String httpStr = url.toLowerCase(Locale.getDefault());
	            if (httpStr.startsWith("http") || httpStr.startsWith("https")) {
	                throw new RuntimeException("`http` and `https` must be lower case!");
	            } else {
	                throw new RuntimeException("Unknown protocol, must be HTTP/HTTPS");
	            }
	        }
	        // Clears the previous response's header so getResponseHeader rebuilds it for this
	        // request.
	        mRawResponseHeader = null;

	        return rc;
	}

	/**
	 * Must run after connect and before any write or read, since HttpURLConnection rejects most
	 * setters once connected. Any exception, including that rejection, is caught and turned into
	 * false.
	 */
	private boolean sendHttpRequest(String method, String headers) {
	        boolean rc = true;

	        if (null != mHttpConnection) {
	            try {
	                mHttpConnection.setRequestMethod(method.toUpperCase(Locale.getDefault()));
	                mHttpConnection.setDoInput(true);
	                // Output is enabled only for POST or PUT; for any other method mIsWritable is
	                // false and write returns -1.
	                if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
	                    mHttpConnection.setDoOutput(true);
	                    mIsWritable = true;
	                } else {
	                    mHttpConnection.setDoOutput(false);
	                    mIsWritable = false;
	                }
	                mHttpConnection.setUseCaches(false);
	                mHttpConnection.setConnectTimeout(DEFAULT_TIMEOUT);
	                mHttpConnection.setReadTimeout(DEFAULT_TIMEOUT);

	                if (null != headers && !TextUtils.isEmpty(headers)) {
	                    // Headers arrive as one CRLF-separated string, and each line is applied
	                    // with setRequestProperty, replacing any earlier value of the same name.
	                    String[] headerLines = headers.split("\r\n");
	                    for (String line : headerLines) {
	                        // The limit of 2 splits only at the first colon and keeps spaces. For
	                        // example, "Host: a:8080" gives name "Host" and value " a:8080".
	                        String[] headerSections = line.split(":", 2);
	                        if (headerSections.length == 2) {
	                            mHttpConnection.setRequestProperty(headerSections[0], headerSections[1]);
	                        } else {
	                            // Lines without a colon are skipped, but the request still
	                            // proceeds.
	                            Logger.w(TAG, "[sendHttpRequest] Illegal header sections!" + line);
	                        }
	                        Logger.i(TAG, "[sendHttpRequest] Header line -> " + line);
	                    }
	                }

	                mHttpConnection.connect();
	            } catch (ProtocolException e) {
	                e.printStackTrace();
	                rc = false;
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	                rc = false;
	            } catch (Exception e) {
	                e.printStackTrace();
	                rc = false;
	            }
	        } else {
	            Logger.e(TAG, "[sendHttpRequest] Connection is null! Connect firstly!");
	            rc = false;
	        }

	        return rc;
	}

	/**
	 * Mirrors sendHttpRequest on the HTTPS field; changes to one need the same change in the
	 * other.
	 */
	private boolean sendHttpsRequest(String method, String headers) {
	        boolean rc = true;

	        if (null != mHttpsConnection) {
	            try {
	                mHttpsConnection.setRequestMethod(method.toUpperCase(Locale.getDefault()));
	                mHttpsConnection.setDoInput(true);
	                if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
	                    mHttpsConnection.setDoOutput(true);
	                    mIsWritable = true;
	                } else {
	                    mHttpsConnection.setDoOutput(false);
	                    mIsWritable = false;
	                }
	                mHttpsConnection.setUseCaches(false);
	                mHttpsConnection.setConnectTimeout(DEFAULT_TIMEOUT);
	                mHttpsConnection.setReadTimeout(DEFAULT_TIMEOUT);

	                if (null != headers && !TextUtils.isEmpty(headers)) {
	                    String[] headerLines = headers.split("\r\n");
	                    for (String line : headerLines) {
	                        String[] headerSections = line.split(":", 2);
	                        if (headerSections.length == 2) {
	                            mHttpsConnection.setRequestProperty(headerSections[0], headerSections[1]);
	                        } else {
	                            Logger.w(TAG, "[setHttpsRequest] Illegal header sections!" + line);
	                        }
	                        Logger.i(TAG, "[setHttpsRequest] Header line -> " + line);
	                    }
	                }

	                mHttpsConnection.connect();
	            } catch (ProtocolException e) {
	                e.printStackTrace();
	                rc = false;
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	                rc = false;
	            } catch (Exception e) {
	                e.printStackTrace();
	                rc = false;
	            }
	        } else {
	            Logger.e(TAG, "[sendHttpsRequest] Connection is null! Connect firstly!");
	            rc = false;
	        }

	        return rc;
	}

	private boolean sendRequest(String method, String headers) {
		// mIsHttps was set by connect, so this reaches whichever connection field connect filled.
		return mIsHttps ? sendHttpsRequest(method,headers) : sendHttpRequest(method,headers);
	}

	/**
	 * Returns data.length on success and -1 when not writable or on any exception. The stream is
	 * opened on the first call and reused after that, so successive writes append to one body.
	 * Bytes may sit in the buffer until endWrite flushes them.
	 */
	private int write(byte[] data) {
	        int rc = -1;

	        if (!mIsWritable) {
	            Logger.e(TAG, "[write] HTTP(or HTTPS) Connection is not writable!");
	        } else {
	            Logger.d(TAG, "[write] URL: " + mUrl);
	            try {
	                if (null == mBufferedOutputStream) {
	                    if(mIsHttps){
	                        if (null != mHttpsConnection) {
	                            mBufferedOutputStream = new BufferedOutputStream(mHttpsConnection.getOutputStream());
	                        } else {
	                            Logger.e(TAG, "[write] HTTPS Connection is null! Connect firstly!");
	                        }
	                    }else{
	                        if (null != mHttpConnection) {
	                            mBufferedOutputStream = new BufferedOutputStream(mHttpConnection.getOutputStream());
	                        } else {
	                            Logger.e(TAG, "[write] HTTP Connection is null! Connect firstly!");
	                        }
	                    }
	                }
	                // If the matching connection was null, the stream is still null here, and the
	                // resulting exception is caught and gives -1.
	                mBufferedOutputStream.write(data);
	                rc = data.length;
	            } catch (IOException e) {
	                e.printStackTrace();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }

	        return rc;
	}

	/**
	 * Flushes and closes the body stream, returning false if no write ever opened it. The stream
	 * field is not reset, so a later write reaches the closed stream and returns -1.
	 */
	private boolean endWrite() {
	        boolean rc = false;

	        if (null != mBufferedOutputStream) {
	            Logger.d(TAG, "[endWrite] URL: " + mUrl);
	            try {
	                mBufferedOutputStream.flush();
	                mBufferedOutputStream.close();
	                rc = true;
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        } else {
	            Logger.e(TAG, "[writeEnd] OutputStream is null! Connect firstly!");
	        }

	        return rc;
	}

	/**
	 * Returns at most count bytes from the response body, an empty array at end of stream, or null
	 * on any exception. With count 4096 and a read of 1000 bytes, the result is a copied 1000-byte
	 * array. A count of 0 makes the read return 0, which is handled as end of stream.
	 */
	private byte[] read(int count) {
		byte[] ret = null;
		Logger.d(TAG, "[read] URL: " + mUrl);
		try {
			if (null == mBufferedInputStream) {
				if(mIsHttps){
					if(null != mHttpsConnection){
						// mIsGzip is only set by getResponseHeader, so a gzip body is decompressed
						// only if that ran before this first read.
						if(mIsGzip){
							mBufferedInputStream = new BufferedInputStream(new GZIPInputStream(mHttpsConnection.getInputStream()));
						}else{
							mBufferedInputStream = new BufferedInputStream(mHttpsConnection.getInputStream());
						}
					}else{
						Logger.e(TAG, "[read] HTTPS Connection is null! Connect firstly!");
					}
				}else{
					if (null != mHttpConnection) {
						if(mIsGzip){
							mBufferedInputStream = new BufferedInputStream(new GZIPInputStream(mHttpConnection.getInputStream()));
						}else{
							mBufferedInputStream = new BufferedInputStream(mHttpConnection.getInputStream());
						}
					} else {
						Logger.e(TAG, "[read] HTTP Connection is null! Connect firstly!");
					}
				}
			}

			byte[] tmpRet = new byte[count];
			int actual = mBufferedInputStream.read(tmpRet);

			// InputStream.read returns -1 at end of stream, and the stream is closed at that
			// point.
			if (actual <= 0) { // Ending of stream.
				ret = new byte[0];
				mBufferedInputStream.close();
			} else if (actual < count) {
				ret = new byte[actual];
				System.arraycopy(tmpRet, 0, ret, 0, actual);
			} else {
				ret = tmpRet;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * On the thread NativeEnv reports as main, the connection is handed to a DisconnectThread so
	 * disconnect() runs elsewhere, and the fields are cleared at once. Elsewhere it disconnects
	 * inline. mIsHttps, mIsWritable and mRawResponseHeader are left as they were.
	 */
	private void disconnect() {
		Logger.d(TAG, "[disconnect] before URL: " + mUrl);

		if (Thread.currentThread().getId() == NativeEnv.getMainThreadId()) {
			new DisconnectThread(mUrl, mIsHttps ? mHttpsConnection : mHttpConnection).start();
			mHttpConnection = null;
			mHttpsConnection = null;
			mBufferedInputStream = null;
			mBufferedOutputStream = null;
			mUrl = null;
			mIsGzip = false;
		} else {
			disconnectProcess();
		}

		Logger.d(TAG, "[disconnect] after URL: " + mUrl);
	}

	/**
	 * Closes only the connection field selected by mIsHttps, then resets the streams, URL and gzip
	 * flag for reuse.
	 */
	private void disconnectProcess() {
		if (mIsHttps) {
			if (null != mHttpsConnection) {
				Logger.d(TAG, "[disconnect] URL: " + mUrl);
				mHttpsConnection.disconnect();
				mHttpsConnection = null;
			} else {
				Logger.e(TAG, "[disconnect] HTTPS Connection is null!");
			}
		} else {
			if (null != mHttpConnection) {
				Logger.d(TAG, "[disconnect] URL: " + mUrl);
				mHttpConnection.disconnect();
				mHttpConnection = null;
			} else {
				Logger.e(TAG, "[disconnect] HTTP Connection is null!");
			}
		}

		 mBufferedInputStream = null;
		 mBufferedOutputStream = null;
		 mUrl = null;
		 mIsGzip = false;
	}

	/**
	 * Builds the header text once per connect and returns the cached value on later calls.
	 * getHeaderFields makes the connection send the request and read the response if that has not
	 * happened yet. Only one value per key is taken, because getHeaderField(key) returns a single
	 * value even for repeated headers.
	 */
	private String getResponseHeader() {
		String ret = null;
		boolean hasNullKey = false; // Whether head field key is null.

		if (mIsHttps) {
			if (null != mHttpsConnection) { // Has not been disconnected.
				Logger.d(TAG, "[getResponseHeader] URL: " + mUrl);
				try {
					if (null == mRawResponseHeader && null != mHttpsConnection.getHeaderFields()) {
						Set<String> keySet = mHttpsConnection.getHeaderFields().keySet();
						StringBuilder sb = new StringBuilder();
						for (String key : keySet) {
							// HttpURLConnection lists the status line under a null key, so that
							// line is added without a name and appears wherever the map iteration
							// places it.
							if (null == key) { // Head field key is null.
								sb.append(mHttpsConnection.getHeaderField(key)).append("\r\n");
								hasNullKey = true;
								continue;
							}

							String headerField = mHttpsConnection.getHeaderField(key);
							// The match is case-sensitive. For example, "Content-Encoding" with
							// value "gzip" sets mIsGzip to true, which read uses for its
							// GZIPInputStream wrapper.
							if (key.equals("Content-Encoding")) {
								mIsGzip = headerField.contains("gzip");
							}
							sb.append(key).append(":").append(headerField).append("\r\n");
						}

						// With no null key, the status line comes from header field 0 or is built
						// from the response code and message. A 200 with message "OK" gives a
						// first line of "HTTP/1.1 200 OK".
						if (!hasNullKey) {
							String field0 = mHttpsConnection.getHeaderField(0);
							if (null != field0) {
								ret = field0 + "\r\n" + sb.toString();
							} else {
								try {
									ret = new StringBuilder().append("HTTP/1.1 ")
											.append(mHttpsConnection.getResponseCode())
											.append(" ").append(mHttpsConnection.getResponseMessage()).append("\r\n")
											.append(sb.toString()).toString();
								} catch (IOException e) {
									// If the response code cannot be read, a 404 status line is
									// put in front of whatever headers were collected.
									sb.insert(0, "HTTP/1.1 404 Not Found\r\n");
									ret = sb.toString();
									e.printStackTrace();
								}
							}
						} else {
							ret = sb.toString();
						}

						// If an exception occurred before this point, the cache stays null and the
						// next call tries again.
						mRawResponseHeader = ret;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Logger.e(TAG, "[getResponseHeader] HTTPS Connection is null!");
			}
		} else {
			// Mirrors the HTTPS branch above on the plain connection field; keep both in step.
			if (null != mHttpConnection) { // Has not been disconnected.
				Logger.d(TAG, "[getResponseHeader] URL: " + mUrl);
				try {
					if (null == mRawResponseHeader && null != mHttpConnection.getHeaderFields()) {
						Set<String> keySet = mHttpConnection.getHeaderFields().keySet();
						StringBuilder sb = new StringBuilder();
						for (String key : keySet) {
							if (null == key) { // Head field key is null.
								sb.append(mHttpConnection.getHeaderField(key)).append("\r\n");
								hasNullKey = true;
								continue;
							}

							String headerField = mHttpConnection.getHeaderField(key);
							if (key.equals("Content-Encoding")) {
								mIsGzip = headerField.contains("gzip");
							}
							sb.append(key).append(":").append(headerField).append("\r\n");
						}

						if (!hasNullKey) {
							String field0 = mHttpConnection.getHeaderField(0);
							if (null != field0) {
								ret = field0 + "\r\n" + sb.toString();
							} else {
								try {
									ret = new StringBuilder().append("HTTP/1.1 ").append(mHttpConnection.getResponseCode())
											.append(" ").append(mHttpConnection.getResponseMessage()).append("\r\n")
											.append(sb.toString()).toString();
								} catch (IOException e) {
									sb.insert(0, "HTTP/1.1 404 Not Found\r\n");
									ret = sb.toString();
									e.printStackTrace();
								}
							}
						} else {
							ret = sb.toString();
						}

						mRawResponseHeader = ret;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Logger.e(TAG, "[getResponseHeader] HTTP Connection is null!");
			}
		}
		// After disconnect, the cache still returns the previous header until the next connect
		// resets it.
		return mRawResponseHeader;
	}

	/**
	 * Holds its own reference to the connection so the outer fields can be cleared before the
	 * disconnect runs. A null connection only produces the log lines.
	 */
	static class DisconnectThread extends Thread {
		private String mUrl;
		private HttpURLConnection mConnection;

		public DisconnectThread(String url, HttpURLConnection conn) {
			super();
			mUrl = url;
			mConnection = conn;
		}

		@Override
		public void run() {
			Logger.d(TAG, "[run] before disconnect url = " + mUrl + ", connection = " + mConnection);
			if (null != mConnection) {
				mConnection.disconnect();
			}
			Logger.d(TAG, "[run] after disconnect url = " + mUrl + ", connection = " + mConnection);
		}
	}
}
