package com.meldeza.android.welink.wechat.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SyncKey of init and sync replies: a list of key/value pairs sent back with each sync.
 */
public class SyncKey {
	private List<long[]> list = new ArrayList<long[]>();

	public int getCount() {
		return list.size();
	}

	public void add(long key, long val) {
		list.add(new long[] { key, val });
	}

	/** Form used by the synccheck query: "1_123|2_456". */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		for (long[] kv : list) {
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(kv[0]).append("_").append(kv[1]);
		}
		return sb.toString();
	}

	/** Form used in request bodies: {"Count":n,"List":[{"Key":k,"Val":v}]}. */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		for (long[] kv : list) {
			JSONObject item = new JSONObject();
			item.put("Key", kv[0]);
			item.put("Val", kv[1]);
			array.put(item);
		}
		obj.put("Count", list.size());
		obj.put("List", array);
		return obj;
	}

	@Override
	public String toString() {
		return toQueryString();
	}
}
