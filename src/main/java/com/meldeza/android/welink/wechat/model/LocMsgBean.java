package com.meldeza.android.welink.wechat.model;

/**
 * A location as in the location message XML: x is the latitude, y the longitude, label the
 * address, poiname the place name.
 */
public class LocMsgBean {
	private double x;
	private double y;
	private int scale;
	private String label;
	private String poiname;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPoiname() {
		return poiname;
	}

	public void setPoiname(String poiname) {
		this.poiname = poiname;
	}

	@Override
	public String toString() {
		return "LocMsgBean{x=" + x + ", y=" + y + ", label=" + label + ", poiname=" + poiname + "}";
	}
}
