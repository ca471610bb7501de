/*
 * Runs Android runtime-permission requests one permission at a time, with a localized explanation
 * dialog before each system prompt, and reports each outcome to one listener. StartupPermission
 * loads its list from the string-array resource xlpermissions_array, and RequestPermission uses a
 * single permission. Both reset the cursor and call CheckPermissions, which walks the list from
 * the cursor and stops at the first entry not yet granted. The host Activity must forward
 * onRequestPermissionsResult here: a grant advances the cursor and resumes the walk, and a denial
 * shows a retry or settings dialog. notifyResult reports the outcome and empties the list, which
 * is what allows a new request to start.
 */
package com.dalrovel.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class XlPermissionCheck {
    /**
     * Each code serves as both the request code passed to requestPermissions and the resultCode
     * given to the listener. onRequestPermissionsResult acts only on these four values.
     */
    public static final int PERMISSION_STARTUP = 1000;
    public static final int PERMISSION_REQUEST = 1001;
    public static final int PERMISSION_FLOATWEBVIEW = 1002;
    public static final int PERMISSION_XLPHOTO = 1003;

    private static final String TAG = "XlPermissionCheck";
    /**
     * m_MainAC is static, so every instance shares it, including instances built directly with the
     * constructor. getInstance overwrites it on each call.
     */
    static XlPermissionCheck m_Inst;
    static Activity m_MainAC;
    /**
     * Stays false unless the resource xlpermissions_enable is exactly "1". Only StartupPermission
     * checks this flag; RequestPermission runs either way.
     */
    boolean m_bEnable = false;
    /**
     * When true, CheckPermissions shows an explanation dialog before the system prompt. The retry
     * dialog's Access button clears it so the retry goes straight to the system prompt. Each new
     * request and each grant set it back to true.
     */
    boolean m_bShouldShowRequestMsg = true;
    /**
     * Cursor into m_kPermissionList. It persists between CheckPermissions calls, so after each
     * system callback the walk resumes at the same entry.
     */
    int m_nPermissionCount = 0;
    int m_nRequestCode;
    /**
     * A non-empty list marks a request in progress, and new requests are rejected until
     * notifyResult empties it.
     */
    String[] m_kPermissionList = {};
    /**
     * Fallback labels, which setUIResource replaces only when the matching string resource exists.
     */
    String m_kRequestTitle = "Title";
    String m_kAttentionMsg = "Notice";
    String m_kAccessMsg = "Access";
    String m_kOKMsg = "OK";
    String m_kCancelMsg = "Cancel";
    String m_kSettingMsg = "Setting";
    /**
     * Suffixes for the resource key built in getMessage: the pre-prompt text, the retry text after
     * a denial, and the text shown when only the settings screen can still grant the permission.
     */
    final String TYPE_REQUEST = "request";
    final String TYPE_NOTICE1 = "notice1";
    final String TYPE_NOTICE2 = "notice2";
    public interface OnEventListener {
        void onEventCall(int resultCode, String... args);
    }
    OnEventListener m_OnEventListener = null;
    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }
    void notifyOnEventListener(int resultCode, String... args){
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(resultCode, args);
        }
    }

    public XlPermissionCheck(Activity ac) {
        m_MainAC = ac;
        // Any value other than "1" leaves the check disabled.
        String enable = XlUtil.GetStringResourceByName(m_MainAC, "xlpermissions_enable");
        if (enable.equals("1")) {
            m_bEnable = true;
        }
    }
    
    /**
     * Later calls return the same instance, which then works with the Activity given last.
     */
    public static XlPermissionCheck getInstance(Activity ac) {
        if (m_Inst == null) {
            m_Inst = new XlPermissionCheck(ac);
        }
        m_MainAC = ac;
        return m_Inst;
    }
    
    /**
     * Skips permission-by-permission requests entirely when disabled, and in that case does not
     * notify the listener.
     */
    public void StartupPermission() {
        if (m_bEnable == false) {
            Log.d(TAG, "Permission check is disable.");
            return;
        }
        if (m_kPermissionList.length != 0){
            Log.d(TAG, "Duplicate request.");
            return;
        }
        // A missing resource id of 0 leaves the list empty, which leads to the "Empty array"
        // branch below.
        int resourceID = XlUtil.GetResourceIdByName(m_MainAC, "array", "xlpermissions_array");
        if (resourceID != 0) {
            m_kPermissionList = m_MainAC.getResources().getStringArray(resourceID);
        }
        if (m_kPermissionList.length == 0) {
            Log.i(TAG, "Empty array.");
            // The list is empty here, so the listener receives ":0".
            notifyResult(PERMISSION_STARTUP, 0);
            return ;
        }
        
        // Labels are loaded before any dialog can be built.
        setUIResource();
        m_nPermissionCount = 0;
        m_nRequestCode = PERMISSION_STARTUP;
        m_bShouldShowRequestMsg = true;
        CheckPermissions();
    }
    public void RequestPermission(String str) {
        RequestPermission(str, PERMISSION_REQUEST);
    }
    /**
     * nCode is reused as the system request code, so the Activity must pass it back unchanged to
     * onRequestPermissionsResult.
     */
    public void RequestPermission(String str, int nCode) {
        if (m_kPermissionList.length != 0) {
            Log.d(TAG, "Duplicate request.");
            return;
        }
        setUIResource();
        // With a one-entry list, the reported string is str followed by ":" and the result, for
        // example "android.permission.CAMERA:1".
        m_kPermissionList = new String[]{str};
        m_nPermissionCount = 0;
        m_nRequestCode = nCode;
        m_bShouldShowRequestMsg = true;
        CheckPermissions();
    }
    public void CheckPermissions() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // Runtime permissions only exist from Android 6.0 on
        if(currentAPIVersion < Build.VERSION_CODES.M) {
            notifyResult(m_nRequestCode, 1);
            return ;
        }
        // The loop starts at the saved cursor, not at zero. For example, with [CAMERA,
        // RECORD_AUDIO] where only CAMERA is granted, it passes index 0, stops at 1, and leaves
        // the cursor at 1 for the result callback.
        for (; m_nPermissionCount < m_kPermissionList.length; m_nPermissionCount++) {
            // A null entry ends the whole request with result 0.
            if (m_kPermissionList[m_nPermissionCount] == null) {
                notifyResult(m_nRequestCode, 0);
                return;
            }
            if (m_MainAC.checkSelfPermission(m_kPermissionList[m_nPermissionCount])
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, String.format("Checking permission: %s permissionCount: %d", m_kPermissionList[m_nPermissionCount], m_nPermissionCount));
                final String msg = getMessage(m_kPermissionList[m_nPermissionCount], TYPE_REQUEST);
                // The dialog must be built on the UI thread. Its OK button issues the system
                // request, while the else branch asks directly.
                if (m_bShouldShowRequestMsg == true) {
                    m_MainAC.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This runnable reads m_nPermissionCount when it runs, not when it was
                            // posted.
                            boolean bStoragePermission = false;
                            if (m_kPermissionList[m_nPermissionCount].equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                    m_kPermissionList[m_nPermissionCount].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                bStoragePermission = true;
                            // Legacy storage permissions can no longer be granted when both OS and target are API 33+
                            if (bStoragePermission == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                    m_MainAC.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                                Log.i(TAG, "Storage permission is deprecated at Api & OS 33.");
                                // The failure is reported before the dialog appears, so the dialog
                                // only informs, and its OK button just closes it.
                                notifyResult(m_nRequestCode, 0);
                                AlertDialog.Builder builder = XlUtil.GetDialog(m_MainAC,"Notice", "Storage permission is deprecated at Api & OS 33.");
                                builder.setPositiveButton(m_kOKMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                                return;
                            }
                            else if (m_MainAC == null || m_MainAC.isFinishing())
                                return;

                            AlertDialog.Builder builder = XlUtil.GetDialog(m_MainAC, m_kRequestTitle, msg);
                            builder.setPositiveButton(m_kOKMsg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_MainAC.requestPermissions(new String[]{m_kPermissionList[m_nPermissionCount]}, m_nRequestCode);
                                }
                            }).show();
                        }
                    });
                } else {
                    m_MainAC.requestPermissions(new String[]{m_kPermissionList[m_nPermissionCount]}, m_nRequestCode);
                }
                // Stops here and waits for onRequestPermissionsResult to continue the walk.
                return;
            }
        }
        // Reached only when every entry from the cursor to the end is granted.
        notifyResult(m_nRequestCode, 1);
        return ;
    }
    /**
     * Only the four PERMISSION_ codes are handled; any other request code falls through the switch
     * with no effect.
     */
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STARTUP:
            case PERMISSION_REQUEST:
            case PERMISSION_FLOATWEBVIEW:
            case PERMISSION_XLPHOTO: {
                // An empty list means no request is in progress, for example one already reported.
                // Android also delivers empty arrays when the permission interaction is
                // interrupted.
                if (m_kPermissionList.length == 0 || permissions.length == 0) {
                    break;
                }
                Log.d(TAG, "onRequestPermissionsResult: " + permissions[0]);
                // Each system request carries a single permission, so only element 0 is examined.
                if( grantResults[0] != PackageManager.PERMISSION_GRANTED ){
                    // Denied permanently: only the app settings screen can grant it now
                    if( !m_MainAC.shouldShowRequestPermissionRationale( permissions[0] ) ) {

                        // Offers the app details settings screen. Either button ends the request
                        // with result 0.
                        m_MainAC.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String msg = getMessage(permissions[0], TYPE_NOTICE2);
                                AlertDialog.Builder builder = XlUtil.GetDialog(m_MainAC, m_kAttentionMsg, msg);
                                builder.setPositiveButton(m_kSettingMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", m_MainAC.getPackageName(), null));
                                        m_MainAC.startActivity(intent);
                                        // The result is reported as 0 as soon as settings open; a
                                        // grant made there is not observed by this code.
                                        notifyResult(requestCode, 0);
                                    }
                                });
                                builder.setNegativeButton(m_kCancelMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notifyResult(requestCode, 0);
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                    else{
                        m_MainAC.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A denial the user may still reverse leads to a retry dialog that
                                // keeps the cursor on the same permission.
                                final String msg = getMessage(permissions[0], TYPE_NOTICE1);
                                AlertDialog.Builder builder = XlUtil.GetDialog(m_MainAC, m_kAttentionMsg, msg);
                                builder.setPositiveButton(m_kAccessMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The user has just read the retry text, so the next
                                        // attempt skips the explanation dialog.
                                        m_bShouldShowRequestMsg = false;
                                        CheckPermissions();
                                    }
                                });
                                // The startup flow offers no Cancel button, leaving Access as the
                                // only button on this dialog.
                                if (requestCode != PERMISSION_STARTUP) {
                                    builder.setNegativeButton(m_kCancelMsg, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            notifyResult(requestCode, 0);
                                        }
                                    });
                                }
                                builder.show();
                            }
                        });
                    }
                }else{ // Granted: move on to the next permission in the list
                    // The cursor moves past the granted entry. The flag is reset so the next
                    // ungranted permission gets its explanation dialog again.
                    m_nPermissionCount++;
                    m_bShouldShowRequestMsg = true;
                    CheckPermissions();
                }
                break;
            }
        }
    }
    /**
     * Sends "firstPermission:arg", for example "android.permission.CAMERA:0". With an empty list
     * it sends ":0" whatever arg is. Clearing the list afterward ends the request, so late
     * callbacks are ignored by the guard in onRequestPermissionsResult.
     */
    void notifyResult(int resultCode, int arg) {
        if (m_kPermissionList.length != 0) {
            notifyOnEventListener(resultCode,
                    m_kPermissionList[0] + ":" + arg);
        } else {
            notifyOnEventListener(resultCode, ":" + 0);
        }
        m_kPermissionList = new String[0];
    }
    /**
     * Maps a permission to a group word and builds a string-resource key from it. For example,
     * CAMERA with TYPE_REQUEST gives "x_permission_camera_request".
     */
    private String getMessage(String str, String type){
        String key;
        switch (str) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                key = "location";
                break;
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                key = "contacts";
                break;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                key = "phone";
                break;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                key = "calendar";
                break;
            case Manifest.permission.CAMERA:
                key = "camera";
                break;
            case Manifest.permission.BODY_SENSORS:
                key = "sensors";
                break;
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                key = "sms";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_MEDIA_IMAGES:
            case Manifest.permission.READ_MEDIA_AUDIO:
            case Manifest.permission.READ_MEDIA_VIDEO:
                key = "storage";
                break;
            case Manifest.permission.RECORD_AUDIO:
                key = "microphone";
                break;
            case Manifest.permission.POST_NOTIFICATIONS:
                key = "notifications";
                break;
            default:
                // An unlisted permission produces a key with an empty group word, such as
                // "x_permission__notice1", which usually has no resource, so the fallback text is
                // used.
                key = "";
                break;
        }
        key = "x_permission_" + key + "_" + type;
        int resourceID = XlUtil.GetResourceIdByName(m_MainAC, "string", key);
        if (resourceID != 0) {
            return m_MainAC.getResources().getString(resourceID);
        } else {
            // Returned when no resource matches the key.
            return "Please Agree Permission.";
        }
    }

    private void setUIResource(){
        Activity ac = m_MainAC;
        // The saved language is applied first, so the lookups below resolve in that language.
        XlUtil.setLanguage(ac, XlUtil.loadLanguage(ac));

        int resourceID = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_permission_title");
        // Each label is replaced only when its resource exists; otherwise the previous value
        // stays.
        if (resourceID != 0) {
            m_kRequestTitle = m_MainAC.getResources().getString(resourceID);
        }
        resourceID = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_notice");
        if (resourceID != 0) {
            m_kAttentionMsg = m_MainAC.getResources().getString(resourceID);
        }
        resourceID = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_access");
        if (resourceID != 0) {
            m_kAccessMsg = m_MainAC.getResources().getString(resourceID);
        }
        resourceID = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_ok");
        if (resourceID != 0) {
            m_kOKMsg = m_MainAC.getResources().getString(resourceID);
        }
        resourceID = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_cancel");
        if (resourceID != 0) {
            m_kCancelMsg = m_MainAC.getResources().getString(resourceID);
        }
        resourceID = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_setting");
        if (resourceID != 0) {
            m_kSettingMsg = m_MainAC.getResources().getString(resourceID);
        }
    }
}
