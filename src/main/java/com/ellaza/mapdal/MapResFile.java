package com.ellaza.mapdal;

/**
 * Where an uncompressed asset lies inside the APK, for the engine to read directly.
 */
public class MapResFile {
	public String fileName;
	public long offset;
	public long length;

	@Override
	public String toString() {
		return "MapResFile [fileName=" + fileName + ", offset=" + offset + ", length=" + length + "]";
	}
}
