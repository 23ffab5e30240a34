package com.ellaza.map;

/**
 * A GL texture of the engine, e.g. a render target or a mask.
 */
public class Texture {
	private long mHandle;

	public long getHandle() {
		return mHandle;
	}
}
