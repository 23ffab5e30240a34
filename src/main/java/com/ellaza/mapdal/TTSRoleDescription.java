package com.ellaza.mapdal;

/**
 * A voice of the engine's speech synthesis. A null file name is the default voice.
 */
public class TTSRoleDescription {
	public int id;
	public String name;
	public String fileName;
	public int gender;

	public TTSRoleDescription(int id, String name, String fileName, int gender) {
		this.id = id;
		this.name = name;
		this.fileName = fileName;
		this.gender = gender;
	}

	public String getFileName() {
		return fileName;
	}
}
