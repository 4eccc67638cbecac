package com.drabetro.model;

/**
 * The paging state of one list, keyed by id (a category id, or -1 activities, -2 votes,
 * -3 surveys, -4 videos, -5 specials, -6 comments, -7 live) and an optional note.
 */
public class PageInfo {

	private int id;
	private String note;
	private String time;
	private int page;
	private boolean more;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** The "time" of the last first-page response. */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** The last page loaded. */
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/** The response's "more": whether a next page exists. */
	public boolean hasMore() {
		return more;
	}

	public void setHasMore(boolean more) {
		this.more = more;
	}
}
