package com.drabetro.util;

import java.io.InputStream;

/**
 * One file part of a multipart upload (see HttpUtil).
 */
public class FormFile {

	final InputStream in;
	final String fileName;
	final String fieldName;
	final String contentType;

	public FormFile(InputStream in, String fileName, String fieldName, String contentType) {
		this.in = in;
		this.fileName = fileName;
		this.fieldName = fieldName;
		this.contentType = contentType;
	}
}
