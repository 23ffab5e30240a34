package com.ellaza.mapdal;

/**
 * The province, city and district a region id belongs to (see WorldManager.getPedObjArray):
 * ids and names of each level, -1 / null where the level does not apply.
 */
public class DistrictInfo {
	public int provinceId = -1;
	public String provinceName;
	public int cityId = -1;
	public String cityName;
	public int districtId = -1;
	public String districtName;
}
