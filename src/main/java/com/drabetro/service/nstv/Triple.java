/*
 * Holds three mutable int values; the constructor goes through the setters, so any check added to
 * a setter also applies at construction.
 */
package com.drabetro.service.nstv;

public class Triple {
	private int first;
	private int second;
	private int third;

	public Triple(final int first, final int second, final int third) {
		setFirst(first);
		setSecond(second);
		setThird(third);
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(final int first) {
		this.first = first;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(final int second) {
		this.second = second;
	}

	public int getThird() {
		return third;
	}

	public void setThird(final int third) {
		this.third = third;
	}
}
