package com.ellaza.meldeza.launcher.view.navi.bean;

import java.util.List;

/**
 * Reply of the gas/parking service: {"content":[...]}.
 */
public class GasObj {
	private List<Gases> content;

	public List<Gases> getContent() {
		return content;
	}

	public void setContent(List<Gases> content) {
		this.content = content;
	}

	/**
	 * Comma separated ids of the first max entries, for the detail request; null when there is
	 * nothing to ask for.
	 */
	public String getIds(int max) {
		if (content == null || content.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < content.size() && i < max; i++) {
			if (content.get(i).getId() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(content.get(i).getId());
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
