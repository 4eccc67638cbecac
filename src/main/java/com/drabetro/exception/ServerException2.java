package com.drabetro.exception;

/**
 * The server rejected an upload or detail request.
 */
public class ServerException2 extends Exception {
}
