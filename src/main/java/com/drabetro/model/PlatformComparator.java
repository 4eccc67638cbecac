package com.drabetro.model;

import cn.sharesdk.framework.Platform;

import java.util.Comparator;

/** Orders share platforms by their id. */
public class PlatformComparator implements Comparator<Platform> {

	@Override
	public int compare(Platform a, Platform b) {
		return Integer.compare(a.getId(), b.getId());
	}
}
