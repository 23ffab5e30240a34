package com.ellaza.mapdal;

/**
 * Thrown when an engine object is built before the engine (NativeEnv) is ready.
 */
public class InitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
		super(message);
	}
}
