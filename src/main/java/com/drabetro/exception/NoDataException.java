package com.drabetro.exception;

/**
 * A response carries no data.
 */
public class NoDataException extends Exception {
}
