package com.drabetro.exception;

import java.io.IOException;

/**
 * The host of a request could not be resolved or reached (reported as "host not found").
 */
public class ImageLoadException extends IOException {

	public ImageLoadException(String message) {
		super(message);
	}
}
