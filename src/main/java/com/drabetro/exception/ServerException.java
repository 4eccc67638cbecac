package com.drabetro.exception;

/**
 * The server returned data that does not fit the expected model.
 */
public class ServerException extends Exception {

	public ServerException(String message) {
		super(message);
	}
}
