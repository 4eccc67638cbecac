package com.drabetro.util;

/**
 * Turns a raw comment response into JSON text. The server sends it as plain JSON, so there is
 * nothing to undo.
 */
public class ResponseDecoder {

	public static String decode(String response) {
		return response;
	}
}
