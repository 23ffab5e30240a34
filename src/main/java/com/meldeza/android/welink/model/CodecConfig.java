/*
 * Reads a video width, height and codec mode from a JSON object, with the codec mode starting at 1
 * and never left at 0 by applyJson.
 */
package com.meldeza.android.welink.model;

import org.json.JSONObject;

public class CodecConfig {

	private int width;
	private int height;
	
	private int codecMode;
	
	public CodecConfig()
	{
		codecMode = 1;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
	
	public final int getCodecMode() {
		return codecMode;
	}
	
	public final void applyJson(JSONObject jsonObject) {
		try {
			// The size changes only when both keys exist; if height fails to parse after width
			// succeeded, the catch keeps the new width beside the old height.
			if(jsonObject.has("width") && jsonObject.has("height")) {
				width = jsonObject.getInt("width");
				height = jsonObject.getInt("height");
			}
			if(jsonObject.has("codecMode")) {
				codecMode = jsonObject.getInt("codecMode");
				if(codecMode == 0)
					codecMode = 1;
			}
			
		} catch (Exception e) {
		}
	}
	
}
