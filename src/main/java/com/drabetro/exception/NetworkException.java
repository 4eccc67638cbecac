package com.drabetro.exception;

/**
 * A file could not be read or uploaded.
 */
public class NetworkException extends Exception {

	public NetworkException(String message) {
		super(message);
	}
}
