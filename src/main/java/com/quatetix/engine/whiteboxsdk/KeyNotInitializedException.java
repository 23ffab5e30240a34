/*
 * Unchecked exception AESAPI throws when update or doFinal runs before init.
 */
package com.quatetix.engine.whiteboxsdk;

public class KeyNotInitializedException extends RuntimeException {
	public KeyNotInitializedException() {
	}

	public KeyNotInitializedException(String message) {
		super(message);

	}

}
