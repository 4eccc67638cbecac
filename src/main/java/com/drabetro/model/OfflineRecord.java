package com.drabetro.model;

/** One downloaded offline package of a content (table offlineList). */
public class OfflineRecord {

	private final String content;
	private final String filePath;

	public OfflineRecord(String content, String filePath) {
		this.content = content;
		this.filePath = filePath;
	}

	/** The path of the stored content file (a JSON response). */
	public String getContent() {
		return content;
	}

	/** The directory of the unpacked package; its images are under image/. */
	public String getFilePath() {
		return filePath;
	}
}
