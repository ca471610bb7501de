package com.dalrovel.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves pictures to the device's album and picks a picture from it for the game. Results reach the
 * listener as an event name plus one value:
 * PHOTO_EVENT_SAVE "1" (saved) or "0" (not saved), PHOTO_EVENT_PATH with the path of a copy of the
 * picked picture, or "" when nothing was picked or the copy failed.
 */
public class XlPhoto {
    final static String TAG = "XlPhoto";

    public static final String PHOTO_EVENT_SAVE = "XLSDK_PHOTO_SAVE";
    public static final String PHOTO_EVENT_PATH = "XLSDK_PHOTO_PATH";

    static XlPhoto m_Inst;
    Activity m_MainAC;
    XlPermissionCheck m_kPermission;
    // A picture waiting for the storage permission (before Android 10 only).
    byte[] m_PendingPicture = null;

    public interface OnEventListener {
        void onEventCall(String eventName, String... params);
    }
    OnEventListener m_OnEventListener = null;
    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }
    /**
     * Always on the UI thread, whichever thread the work ran on.
     */
    void notifyOnEventListener(final String eventName, final String... params) {
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_OnEventListener != null) {
                    m_OnEventListener.onEventCall(eventName, params);
                }
            }
        });
    }

    /**
     * The first activity passed in is kept, and later arguments are ignored.
     */
    public static XlPhoto getInstance(Activity activity) {
        if (m_Inst == null)
            m_Inst = new XlPhoto(activity);
        return m_Inst;
    }

    public XlPhoto(Activity activity) {
        m_MainAC = activity;
        m_kPermission = new XlPermissionCheck(m_MainAC);
        m_kPermission.setOnEventListener(new XlPermissionCheck.OnEventListener() {
            @Override
            public void onEventCall(int event, String... args) {
                // "permission:flag", where a flag of "1" means granted.
                if (event != XlPermissionCheck.PERMISSION_XLPHOTO || m_PendingPicture == null)
                    return;
                final byte[] picture = m_PendingPicture;
                m_PendingPicture = null;
                if (args[0].endsWith(":1")) {
                    savePicture(picture);
                } else {
                    Log.i(TAG, "storage permission denied");
                    notifyOnEventListener(PHOTO_EVENT_SAVE, "0");
                }
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_kPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Saves the picture's bytes as they are (PNG, JPEG, ...) to the album's Pictures folder.
     * Before Android 10 this needs WRITE_EXTERNAL_STORAGE, asked for first when missing.
     */
    public void SavePictureToAlbum(byte[] byData) {
        if (byData == null || byData.length == 0) {
            notifyOnEventListener(PHOTO_EVENT_SAVE, "0");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && m_MainAC.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // A newer picture replaces one still waiting (that one is reported unsaved); the
            // request already running then saves the newer one.
            if (m_PendingPicture != null)
                notifyOnEventListener(PHOTO_EVENT_SAVE, "0");
            m_PendingPicture = byData;
            m_kPermission.RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, XlPermissionCheck.PERMISSION_XLPHOTO);
            return;
        }
        savePicture(byData);
    }

    /**
     * Writes on a worker thread. Bytes that are no picture are not saved.
     */
    void savePicture(final byte[] byData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(byData, 0, byData.length, options);
                String kMimeType = options.outMimeType;
                if (kMimeType == null) {
                    Log.e(TAG, "SavePictureToAlbum: not a picture");
                    notifyOnEventListener(PHOTO_EVENT_SAVE, "0");
                    return;
                }
                String kExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(kMimeType);
                if (kExt == null)
                    kExt = "png";
                String kName = "xlsdk_" + System.currentTimeMillis() + "." + kExt;

                boolean bSaved;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    bSaved = saveToMediaStore(byData, kName, kMimeType);
                else
                    bSaved = saveToPictures(byData, kName, kMimeType);
                Log.i(TAG, "SavePictureToAlbum " + kName + " saved: " + bSaved);
                notifyOnEventListener(PHOTO_EVENT_SAVE, bSaved ? "1" : "0");
            }
        }).start();
    }

    /**
     * Android 10 and later: a MediaStore entry under Pictures, kept pending until written.
     */
    boolean saveToMediaStore(byte[] byData, String kName, String kMimeType) {
        ContentResolver resolver = m_MainAC.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, kName);
        values.put(MediaStore.Images.Media.MIME_TYPE, kMimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                return false;
            OutputStream os = resolver.openOutputStream(uri);
            if (os == null) {
                resolver.delete(uri, null, null);
                return false;
            }
            os.write(byData);
            os.close();

            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveToMediaStore: " + e);
            if (uri != null)
                resolver.delete(uri, null, null);
            return false;
        }
    }

    /**
     * Before Android 10: a file in the public Pictures folder, then scanned into the album.
     */
    boolean saveToPictures(byte[] byData, String kName, String kMimeType) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, kName);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(byData);
            fos.close();
            MediaScannerConnection.scanFile(m_MainAC, new String[]{file.getAbsolutePath()}, new String[]{kMimeType}, null);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveToPictures: " + e);
            return false;
        }
    }

    /**
     * Opens the album picker. The path comes later through PHOTO_EVENT_PATH, from onActivityResult
     * (request PHOTO_GET_PATH_REQUEST_CODE, routed here by XlAccountAPI).
     */
    public void GetAlbumPicturePath() {
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    m_MainAC.startActivityForResult(intent, XlAccountAPI.PHOTO_GET_PATH_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "GetAlbumPicturePath: no album app");
                    notifyOnEventListener(PHOTO_EVENT_PATH, "");
                }
            }
        });
    }

    /**
     * The picked picture is copied to <external cache>/xlsdk (the app's cache when there is no
     * external one), so the game gets a path it can read without storage permission.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != XlAccountAPI.PHOTO_GET_PATH_REQUEST_CODE)
            return;

        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            Log.i(TAG, "album pick cancelled");
            notifyOnEventListener(PHOTO_EVENT_PATH, "");
            return;
        }

        final Uri uri = data.getData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyOnEventListener(PHOTO_EVENT_PATH, copyPicture(uri));
            }
        }).start();
    }

    /**
     * Returns the copy's path, or "" on failure.
     */
    String copyPicture(Uri uri) {
        File cacheDir = m_MainAC.getExternalCacheDir();
        if (cacheDir == null)
            cacheDir = m_MainAC.getCacheDir();
        File dir = new File(cacheDir, "xlsdk");
        dir.mkdirs();

        ContentResolver resolver = m_MainAC.getContentResolver();
        String kExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (kExt == null)
            kExt = "jpg";
        File file = new File(dir, "album_" + System.currentTimeMillis() + "." + kExt);

        try {
            InputStream is = resolver.openInputStream(uri);
            if (is == null)
                return "";
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int nRead;
            while ((nRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, nRead);
            }
            fos.close();
            is.close();
            Log.i(TAG, "album picture copied to " + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copyPicture: " + e);
            file.delete();
            return "";
        }
    }
}
