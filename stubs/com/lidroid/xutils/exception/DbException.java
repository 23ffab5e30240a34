// Stand-in for com.lidroid.xutils.exception.DbException (xUtils 2, not on Maven Central): the
// failure of a DbUtils call.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
