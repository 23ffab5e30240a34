/*
 * Checked exception AESAPI throws for native error codes, oversized input and rewrapped parameter
 * errors.
 */
package com.quatetix.engine.whiteboxsdk;

public class DataOperateException extends Exception {
	public DataOperateException() {
	}
	
	public DataOperateException(String message) {
	    super(message);
	}
	
}
