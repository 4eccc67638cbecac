/*
 * Downloads a URL into an "nstv" folder on external storage as "<apkName>.apk" and returns that
 * File, copying in 1024-byte chunks. The output stream, input stream and connection are closed in
 * finally blocks whether the copy ends normally or throws.
 */
package com.drabetro.util;

import android.os.Environment;

import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Instrumented
public class ApkDownloader {
	public static File downloadApk(String path,String apkName) throws Exception {
		URL url = new URL(path);
		//打开连接
		HttpURLConnection con = (HttpURLConnection) HttpInstrumentation.openConnection(url);
		con.setConnectTimeout(10000);
		// The response is opened before the storage check, so an unmounted card still costs one
		// request before the exception.
		InputStream in = con.getInputStream();
		try {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
		File file = new File(Environment.getExternalStorageDirectory(),
				"nstv/" + apkName+".apk");
		file.getParentFile().mkdirs();
		  	FileOutputStream out = new FileOutputStream(file);
		  	try {
			byte[] buf = new byte[1024];
			while (true) {
				int readByte = in.read(buf);
				if (readByte == -1) {
					break;
				}
				out.write(buf, 0, readByte);
			}
		  	} finally {
			out.close();
		  	}
			return file;
		}
		else {throw new Exception("SD卡不可读写");}
		} finally {
			in.close();
			con.disconnect();
		}
	}
}
