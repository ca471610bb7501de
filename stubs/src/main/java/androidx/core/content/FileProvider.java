// Stand-in for androidx.core's FileProvider: a ContentProvider that shares the app's files as
// content://<authority>/<root name>/<path> Uris. The roots come from the provider's
// android.support.FILE_PROVIDER_PATHS meta-data XML (files-path, cache-path, external-path,
// external-files-path, external-cache-path; each with name and path).
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
	private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
	private static final Map<String, Map<String, File>> s_RootsByAuthority = new HashMap<String, Map<String, File>>();

	private Map<String, File> m_Roots;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		// androidx's FileProvider throws a SecurityException when the provider is exported or does
		// not grant URI permissions. This stub attaches without checking either flag.
		super.attachInfo(context, info);
		m_Roots = getRoots(context, info.authority.split(";")[0]);
	}

	public static Uri getUriForFile(Context context, String authority, File file) {
		Map<String, File> roots = getRoots(context, authority);
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
		String bestName = null;
		String bestRoot = null;
		for (Map.Entry<String, File> entry : roots.entrySet()) {
			String rootPath = entry.getValue().getPath();
			if (isUnder(path, rootPath) && (bestRoot == null || rootPath.length() > bestRoot.length())) {
				bestName = entry.getKey();
				bestRoot = rootPath;
			}
		}
		if (bestName == null) {
			throw new IllegalArgumentException("Failed to find configured root that contains " + path);
		}
		String rest = path.substring(bestRoot.length());
		if (rest.startsWith("/")) rest = rest.substring(1);
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath(Uri.encode(bestName) + "/" + Uri.encode(rest, "/")).build();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = getFileForUri(uri);
		if (projection == null) {
			projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		}
		String[] cols = new String[projection.length];
		Object[] values = new Object[projection.length];
		int n = 0;
		for (String col : projection) {
			if (OpenableColumns.DISPLAY_NAME.equals(col)) {
				cols[n] = col;
				values[n++] = file.getName();
			} else if (OpenableColumns.SIZE.equals(col)) {
				cols[n] = col;
				values[n++] = file.length();
			}
		}
		String[] outCols = new String[n];
		Object[] outValues = new Object[n];
		System.arraycopy(cols, 0, outCols, 0, n);
		System.arraycopy(values, 0, outValues, 0, n);
		MatrixCursor cursor = new MatrixCursor(outCols, 1);
		cursor.addRow(outValues);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String name = getFileForUri(uri).getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
			if (mime != null) return mime;
		}
		return "application/octet-stream";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getFileForUri(uri).delete() ? 1 : 0;
	}

	private File getFileForUri(Uri uri) {
		String path = uri.getEncodedPath();
		int slash = path.indexOf('/', 1);
		if (slash < 0) {
			throw new IllegalArgumentException("Unable to find configured root for " + uri);
		}
		File root = m_Roots.get(Uri.decode(path.substring(1, slash)));
		if (root == null) {
			throw new IllegalArgumentException("Unable to find configured root for " + uri);
		}
		File file = new File(root, Uri.decode(path.substring(slash + 1)));
		String canonical;
		try {
			canonical = file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
		if (!isUnder(canonical, root.getPath())) {
			throw new SecurityException("Resolved path jumped beyond configured root");
		}
		return new File(canonical);
	}

	private static boolean isUnder(String path, String rootPath) {
		return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
	}

	private static Map<String, File> getRoots(Context context, String authority) {
		synchronized (s_RootsByAuthority) {
			Map<String, File> roots = s_RootsByAuthority.get(authority);
			if (roots == null) {
				try {
					roots = parseRoots(context, authority);
				} catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
					throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
				}
				s_RootsByAuthority.put(authority, roots);
			}
			return roots;
		}
	}

	private static Map<String, File> parseRoots(Context context, String authority)
			throws IOException, org.xmlpull.v1.XmlPullParserException {
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority,
				android.content.pm.PackageManager.GET_META_DATA);
		if (info == null) {
			throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
		}
		XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);
		if (in == null) {
			throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
		}
		Map<String, File> roots = new HashMap<String, File>();
		try {
			int type;
			while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) continue;
				String tag = in.getName();
				String name = in.getAttributeValue(null, "name");
				String path = in.getAttributeValue(null, "path");
				// Tags other than these five add no root in this stub. So root-path and
				// external-media-path entries, which androidx's FileProvider accepts, are ignored
				// here.
				File base = null;
				if ("files-path".equals(tag)) {
					base = context.getFilesDir();
				} else if ("cache-path".equals(tag)) {
					base = context.getCacheDir();
				} else if ("external-path".equals(tag)) {
					base = Environment.getExternalStorageDirectory();
				} else if ("external-files-path".equals(tag)) {
					base = context.getExternalFilesDir(null);
				} else if ("external-cache-path".equals(tag)) {
					base = context.getExternalCacheDir();
				}
				// A known tag without a name is skipped silently here, whereas androidx's
				// FileProvider rejects an empty root name with an IllegalArgumentException.
				if (base != null && name != null) {
					File root = (path == null || path.isEmpty() || path.equals(".")) ? base : new File(base, path);
					roots.put(name, root.getCanonicalFile());
				}
			}
		} finally {
			in.close();
		}
		return roots;
	}
}
