/*
 * Wraps a stream so skip keeps going until the full count is skipped or the stream ends, reading
 * one byte whenever the inner skip makes no progress, and returns the number actually skipped.
 */
package com.drabetro.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkipFullyInputStream extends FilterInputStream {

	public SkipFullyInputStream(InputStream stream) {
		super(stream);
	}

	@Override
	public long skip(long totalCount) throws IOException {
		long skipped = 0;
		while (skipped < totalCount) {
			long skippedNow = in.skip(totalCount - skipped);
			if (skippedNow == 0) {
				if (read() < 0) {
					break;
				}
				++skippedNow;
			}
			skipped += skippedNow;
		}
		return skipped;
	}

}
