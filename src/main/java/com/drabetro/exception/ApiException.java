package com.drabetro.exception;

/**
 * A request to the news server failed; the message is shown to the user.
 */
public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}
}
