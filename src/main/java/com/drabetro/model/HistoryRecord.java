package com.drabetro.model;

/** A "content was opened" record (table newsDealInfoTable). */
public class HistoryRecord {

	private int contentId;
	private int readState;
	private int offlineState;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	/** 1 when read (column isRead). */
	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	/** Column dealSuccess. */
	public int getOfflineState() {
		return offlineState;
	}

	public void setOfflineState(int offlineState) {
		this.offlineState = offlineState;
	}
}
