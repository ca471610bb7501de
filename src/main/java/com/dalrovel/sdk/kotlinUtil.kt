/*
 * Bundles Android helpers in one static companion: runtime permission requests with a single
 * result callback, a gate that shows a push notification only once POST_NOTIFICATIONS is held, a
 * signal-strength listener that reports network type and level to JXLSDKMgr, and small file
 * helpers. The stored callback only fires if the host activity forwards its permission result to
 * onRequestPermissionsResult here. The companion fields hold the shared state: the pending
 * callback, the last activity passed to onRegisterNetworkReceiver, and the one listener.
 * onRegisterNetworkReceiver and onUnregisterNetworkReceiver are called as a pair.
 */
package com.dalrovel.sdk

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.dalrovel.sdk.ibridge.Firebase
import com.dalrovel.sdk.ibridge.JXLSDKMgr
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Method

class kotlinUtil {
    companion object {
        val TAG = "kotlinUtil"
        val PERMISSIONS_REQUEST_CODE = 9000
        /**
         * Holds only the latest callback, so a second request made before the first result arrives
         * replaces it.
         */
        var m_PermissionCallback: ((Boolean) -> Unit)? = null
        /**
         * Set by onRegisterNetworkReceiver and read by the listener on every signal change to look
         * up the network type.
         */
        var m_AC: Activity? = null
        /**
         * Once set, it blocks further registration until onUnregisterNetworkReceiver clears it.
         */
        var m_phoneStateListener: PhoneStateListener? = null

        fun requestPermissionWithCallback(
            _ac: Activity,
            _permissions: Array<out String>,
            callback: (Boolean) -> Unit
        ) {
            m_PermissionCallback = callback
            // Runtime requests start at API 23; below that no request is sent here, so this method
            // never leads to the callback being invoked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                _ac.requestPermissions(_permissions, PERMISSIONS_REQUEST_CODE)
            }
        }

        fun onRequestPermissionsResult(_nRequestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            Log.i(TAG, "onRequestPermissionsResult $_nRequestCode")
            if (_nRequestCode == PERMISSIONS_REQUEST_CODE) {
                // Only the first result is checked, so with several permissions the first one
                // decides; an empty array, as when the request is interrupted, counts as denied.
                val isGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                // The callback stays stored after it runs, so a later result with the same code
                // invokes it again.
                m_PermissionCallback?.invoke(isGranted)
            }
        }

        fun checkPushNotificationPermissionAndShow(_ac: Activity, _nNotifyID: Int, _kRemoteMessage: RemoteMessage) {
            Log.i(TAG, "checkPushNotificationPermissionAndShow")
            // From API 33 posting needs the runtime grant; on older versions, or when already
            // granted, the message is sent at once.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                && !XlUtil.check_permission(_ac, android.Manifest.permission.POST_NOTIFICATIONS)) {
                // Sending waits for the user's answer, with the id and remote message captured in
                // the lambda until then.
                requestPermissionWithCallback(
                    _ac,
                    arrayOf(android.Manifest.permission.POST_NOTIFICATIONS))
                { isGranted ->
                    if (isGranted) {
                        Firebase.sendNotification(_nNotifyID, _kRemoteMessage)
                    } else {
                        Log.i(TAG, "checkPushNotificationPermissionAndShow isGranted: false")
                    }
                }
            } else {
                Firebase.sendNotification(_nNotifyID, _kRemoteMessage)
            }
        }

        fun checkPushNotificationPermission(_ac: Activity) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                && !XlUtil.check_permission(_ac, android.Manifest.permission.POST_NOTIFICATIONS)) {
                Log.i(TAG, "checkPushNotificationPermission")
                // Asks through XlUtil without setting m_PermissionCallback, so no follow-up action
                // runs here on the answer.
                XlUtil.request_permission(
                    _ac,
                    arrayOf(android.Manifest.permission.POST_NOTIFICATIONS))
            }
        }

        fun onRegisterNetworkReceiver(_ac: Activity) {
            m_AC = _ac
            try {
                Log.i(TAG, "onRegisterNetworkReceiver")
                if (m_phoneStateListener == null) {
                    m_phoneStateListener = object : PhoneStateListener() {
                        override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                            var strength: Int = 0
                            try {
                                // Looks up getLevel on the runtime class by reflection; if lookup
                                // or invoke throws, strength stays 0 and the update is still
                                // reported.
                                val method: Method = signalStrength.javaClass.getDeclaredMethod("getLevel")
                                strength = method.invoke(signalStrength) as Int
                            } catch (e: Exception) {
                                Log.i(TAG, "onSignalStrengthsChanged Exception: ${e.localizedMessage}")
                            }
                            // Runs on every signal change and pairs the current network type with
                            // the level, for example level 3 on whatever type XlUtil returns.
                            JXLSDKMgr.getNetworkState(XlUtil.GetNetworkType(m_AC), strength);
                        }
                    }
                    var tm = _ac.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    tm?.listen(m_phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
                }
            } catch (e: Exception) {
                Log.i(TAG, "onRegisterNetworkReceiver Exception: ${e.localizedMessage}")
            }
        }

        fun onUnregisterNetworkReceiver(_ac: Activity) {
            try {
                Log.i(TAG, "onUnregisterNetworkReceiver")
                if (m_phoneStateListener != null) {
                    var tm = _ac.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    // LISTEN_NONE stops callbacks to this listener before the field is cleared, so
                    // the next register call builds a fresh one.
                    tm?.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE)
                    m_phoneStateListener = null
                }
            } catch (e: Exception) {
                Log.i(TAG, "onUnregisterNetworkReceiver Exception: ${e.localizedMessage}")
            }
        }

        //-------------------------------------------------------------  File ----------------------------------------------------------------------------------
        fun saveLog(_ac: Activity, _kFileName : String, _kContent: String): String {
            var kRst : String = ""
            try {
                var folder= File(_ac.getExternalFilesDir("log")?.absolutePath)
                if (!folder.exists()) {
                    folder.mkdir()
                }

                var file = File(folder.absolutePath, _kFileName)
                var fos = FileOutputStream(file)
                // use closes the stream even if write throws; an existing file of the same name is
                // overwritten, not appended.
                fos.use { it.write(_kContent.toByteArray()) }

                kRst  = file.absolutePath
                Log.i(TAG, "saveLog: ${kRst}");
            } catch (e: Exception) {
                Log.i(TAG, "saveLog fail: ${e.localizedMessage}")
            }
            // An empty string tells callers the save failed; on success it holds the written
            // file's absolute path.
            return kRst
        }

        // 讀取檔案內容並回傳 ByteArray
        fun readFileToBytes(file: File): ByteArray? {
            var inputStream: FileInputStream? = null
            var bytes: ByteArray? = null

            try {
                inputStream = FileInputStream(file)
                // Sizes the buffer from file.length() converted to Int and fills it with a single
                // read call.
                bytes = ByteArray(file.length().toInt())
                inputStream.read(bytes)
            } catch (e: IOException) {
                e.printStackTrace()
                // Any IOException returns null instead of a buffer.
                bytes = null
            } finally {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            return bytes
        }

        fun uriToFilePath(context: Context, uri: Uri): String {
            try {
                // Queries the content resolver for the DATA column of the row behind the URI.
                val cursor = context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                cursor?.use {
                    val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    it.moveToFirst()
                    // Returns from the whole function inside use, and use closes the cursor on the
                    // way out.
                    return it.getString(columnIndex) // 返回文件的绝对路径
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached when the query returns null or anything throws; an empty string means no
            // path was found.
            return ""
        }
    }

    /**
     * Instance method, unlike the rest of the class; it logs the argument and returns it
     * unchanged.
     */
    fun test(arg: String): String {
        Log.i(TAG, "test function call. return String: ${arg}");
        return arg;
    }
}
