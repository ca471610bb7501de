/*
 * Writes a zip archive through one open ZipOutputStream. makeZip opens it, addZipFile appends
 * entries, and closeZip finishes and drops it, so addZipFile needs makeZip first.
 */
package com.dalrovel.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.util.Log;

public class Zip {
	
	private static final String TAG = "Zip";
	
	//Files added to a zip, counted by the caller
	public static int ZipCount = 0;
	
	private ZipOutputStream mZipOut = null;
	
	public void makeZip(String zipFilePath) throws IOException {
		mZipOut = new ZipOutputStream(new FileOutputStream(zipFilePath));
		Log.i(TAG, "makeZip: " + zipFilePath);
	}
	
	//The file goes in under its own name, without its folders
	public void addZipFile(String filePath) throws IOException {
		File file = new File(filePath);
		FileInputStream in = new FileInputStream(file);
		try {
			// Two files with the same name give the same entry name, which ZipOutputStream rejects
			// with a ZipException.
			mZipOut.putNextEntry(new ZipEntry(file.getName()));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				mZipOut.write(buffer, 0, len);
			}
			mZipOut.closeEntry();
		} finally {
			in.close();
		}
	}
	
	public void closeZip() throws IOException {
		if (mZipOut != null) {
			mZipOut.close();
			// Cleared so that a second closeZip does nothing.
			mZipOut = null;
		}
	}
}
