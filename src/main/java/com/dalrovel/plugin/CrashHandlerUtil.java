/*
 * Static file helpers that make or empty a folder, copy one file to another in 4 KB chunks, and
 * read INI text into a map from section name to Properties. The methods share no state and can be
 * called in any order.
 */
package com.dalrovel.plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CrashHandlerUtil {
	
	//Creates the folder and its missing parents
	static public boolean createDir(String path) {
		File dir = new File(path);
		// An existing folder counts as success here, because mkdirs would return false for it.
		if (dir.isDirectory()) {
			return true;
		}
		return dir.mkdirs();
	}
	
	//Deletes everything inside the folder, the folder itself stays
	static public void clearDir(String path) {
		// listFiles returns null when the path is not a folder or cannot be listed, so the method
		// does nothing in that case.
		File[] lists = new File(path).listFiles();
		if (null == lists) {
			return;
		}
		for (File file : lists) {
			if (file.isDirectory()) {
				// Subfolders are emptied first because delete removes a folder only once it is
				// empty.
				clearDir(file.getAbsolutePath());
			}
			file.delete();
		}
	}
	
	static public void copyFileUsingStream(File source, File dest) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} finally {
			if (null != is) {
				is.close();
			}
			if (null != os) {
				os.close();
			}
		}
	}
	
	//INI: "[SECTION]" starts a section, "key=value" lines fill it, ';' or '#' starts a comment line.
	//Lines before the first section are dropped.
	static public Map<String, Properties> parseINI(Reader reader) throws IOException {
		Map<String, Properties> result = new HashMap<String, Properties>();
		BufferedReader br = new BufferedReader(reader);
		Properties section = null;
		String line;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				// The name is trimmed inside the brackets, so "[ Main ]" gives section "Main". A
				// repeated header reopens the same Properties, so its keys merge.
				String name = line.substring(1, line.length() - 1).trim();
				section = result.get(name);
				if (null == section) {
					section = new Properties();
					result.put(name, section);
				}
				continue;
			}
			int eq = line.indexOf('=');
			// eq > 0 drops lines with no '=' or with an empty key. For "a = b=c" the key is "a"
			// and the value is "b=c", and a repeated key keeps its last value.
			if (null != section && eq > 0) {
				section.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		return result;
	}
}
