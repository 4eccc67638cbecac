package com.drabetro.exception;

/**
 * A response's "data" array is empty.
 */
public class EmptyDataException extends Exception {
}
