/*
 * Shows a web page in a floating panel, either as the content of its own activity or inside a
 * fragment, with a title bar, back and close buttons and a loading spinner. The host calls
 * onCreate to inflate the layout and then onViewCreated to bind the views. onViewCreated reads the
 * URL and target from the fragment arguments or the intent, loads the page and, for the "cs"
 * target, starts a storage-then-camera permission chain. When the page asks for a file, a picker
 * is started with FILE_UPLOAD_REQUEST. onActivityResult answers the page's pending callback and
 * then deletes or shrinks the captured photo. finish tears the WebView down and, in activity mode,
 * records this process id so that finishProcess can later kill the ":xlFloatWebView" process.
 */
package com.dalrovel.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The host forwards its lifecycle, permission and activity-result calls here, and must call
 * onCreate before onViewCreated, because onViewCreated looks up every view in the inflated root.
 */
public class XlFloatWebViewImp {

    final static String TAG = "XlFloatWebViewImp";
    /**
     * This SharedPreferences file holds only the "pid" key, which SavePID writes and GetPID and
     * finishProcess read.
     */
    final static String STORE_NAME = "xlSDK_FloatView_Prefs";

    /**
     * The host activity, used for inflating, resource lookups, intents, permission requests,
     * activity results and finishing.
     */
    Activity     m_MainAC;
    View         m_FloatWebView;
    WebView      m_WebView;
    TextView     m_WebViewTitle;
    Button       m_Prevbtn;
    ProgressBar  m_Spin;
    /**
     * Chooses where arguments come from and how finish closes the panel: the fragment singleton
     * when true, the activity and its process otherwise.
     */
    boolean      m_bIsFragment;
    XlPermissionCheck m_kPermission;

    /**
     * Read from the optional integer resource "xlfloatball_camera". Only the value 1 starts the
     * permission chain that can turn camera capture on, and it stays 0 when the resource is
     * absent.
     */
    int m_nCamera = 0;

    /**
     * Both chooser paths start with this request code, and onActivityResult ignores any other
     * code.
     */
    private static final int FILE_UPLOAD_REQUEST = 8001;
    /**
     * The single-Uri callback from openFileChooser, used below Lollipop. It is answered once and
     * then set to null.
     */
    private ValueCallback<Uri>   m_UploadMsg;
    /**
     * The Uri-array callback from onShowFileChooser, used on Lollipop and later. Each one is
     * answered exactly once, either from onActivityResult or with null when a newer request
     * replaces it.
     */
    private ValueCallback<Uri[]> m_FilePathCallback;
    /**
     * A "file:" URI for the camera output file. It becomes the result when the picker returns OK
     * without Intent data, as happens after a camera capture.
     */
    private String               m_PhotoMsg;
    private static String        FILE_SEARCH_TYPE = "image/*";
    /**
     * Static, so a value set by one instance's permission results carries over to later panels in
     * the same process until it is set again.
     */
    private static boolean       CAMERA_UPLOAD = false;
    private static boolean       FILE_UPLOAD = true;

    /**
     * Alpha applied to the back and close buttons while they are held down, restored to 1 on
     * release.
     */
    final float BUTTON_CLICK_DOWN_ALPHA = 0.6f;
    // number of move events after which a touch no longer counts as a click
    final int   BUTTON_CLICK_OUTSIDE_RANGE = 10;

    String[] RequirePermissionList = new String[]{
    };

    String[] RequirePermissionList2 = new String[]{
            Manifest.permission.CAMERA,
    };

    /**
     * The temp image that the camera writes into. After each upload result, clear_image deletes it
     * if it is empty or shrinks it if it is large.
     */
    private File m_PhotoFile = null;


    /**
     * Returns the inflated root view, which the caller must attach. The layout is found by name
     * through XlUtil, so its id is resolved at run time in the host's resources.
     */
    public View onCreate(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        m_MainAC = activity;

        // Keeps the display awake for as long as this window is shown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        int nResId = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_floatwebview");
        m_FloatWebView = m_MainAC.getLayoutInflater().inflate(nResId, null, false);

        return m_FloatWebView;
    }

    /**
     * Must run after onCreate. It binds the views, installs the WebView clients before the first
     * load, and then sets up permissions for the "cs" target.
     */
    public void onViewCreated(boolean isFragment) {
        m_bIsFragment = isFragment;

        // In fragment mode the root frame drops its background and becomes clickable, so it
        // consumes touches instead of passing them to the activity underneath.
        if (m_bIsFragment) {
            int nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "floatwebview_framelayout");
            FrameLayout framelayout = m_FloatWebView.findViewById(nResId);
            framelayout.setBackground(null);
            framelayout.setClickable(true);
        }

        int nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_fw_title");
        m_WebViewTitle = m_FloatWebView.findViewById(nResId);

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_fw_webview");
        m_WebView = m_FloatWebView.findViewById(nResId);
        // Back is consumed on both DOWN and UP but only acted on at UP, so one key press leads to
        // exactly one onBackPressed.
        m_WebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i(TAG, "onKey");
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        onBackPressed();
                    return true;
                }
                return false;
            }
        });
        // Settings and clients must be in place before loadUrl below, or the first page would load
        // without them.
        initWebView(m_WebView);

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_fw_spin");
        m_Spin = m_FloatWebView.findViewById(nResId);
        // The spinner stays hidden until onPageStarted shows it.
        m_Spin.setVisibility(View.INVISIBLE);
        m_Spin.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // The MULTIPLY filter tints the spinner's indeterminate drawable with the given color.
        m_Spin.getIndeterminateDrawable().setColorFilter(Color.parseColor("#9AFEFF"), PorterDuff.Mode.MULTIPLY);

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_fw_prev");
        m_Prevbtn = m_FloatWebView.findViewById(nResId);
        // A touch listener is used in place of a click listener to give pressed feedback. A
        // release counts as a tap only if fewer than BUTTON_CLICK_OUTSIDE_RANGE move events came
        // after DOWN: 3 moves step back, 12 do nothing. Returning false leaves default handling in
        // place.
        m_Prevbtn.setOnTouchListener(new View.OnTouchListener() {
            int nIsMove = 0;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    //按下去时,降低透明度
                    case MotionEvent.ACTION_DOWN:
                        nIsMove = 0;
                        view.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                        break;

                    //松开时,如果没有移动,当成点击调用回调
                    case MotionEvent.ACTION_UP:
                        view.setAlpha(1.f);
                        if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE && m_WebView != null) {
                            m_WebView.goBack();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        nIsMove += 1;
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_fw_close");
        Button close = m_FloatWebView.findViewById(nResId);
        // Same tap test as the back button, but a tap closes the whole panel through finish.
        close.setOnTouchListener(new View.OnTouchListener() {
            int nIsMove = 0;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    //按下去时,降低透明度
                    case MotionEvent.ACTION_DOWN:
                        nIsMove = 0;
                        view.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                        break;

                    //松开时,如果没有移动,当成点击调用回调
                    case MotionEvent.ACTION_UP:
                        view.setAlpha(1.f);
                        if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE) {
                            finish();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        nIsMove += 1;
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        String strWebUrl;
        String strTarget;
        // Fragment mode reads "weburl" and "target" from the fragment singleton's arguments, and
        // activity mode reads them from intent extras. If the singleton is gone, the panel closes
        // before anything is loaded.
        if (m_bIsFragment) {
            if (null == XlFloatWebViewFragment.getInstance()) {
                Log.e(TAG, "XlFloatWebViewFragment.getInstance() is null");
                finish();
                return;
            }
            Bundle kBundle = XlFloatWebViewFragment.getInstance().getArguments();
            strWebUrl = kBundle.getString("weburl");
            strTarget = kBundle.getString("target");

        } else {
            Intent it = m_MainAC.getIntent();
            strWebUrl = it.getStringExtra("weburl");
            strTarget = it.getStringExtra("target");
        }

        Log.i(TAG, strWebUrl);
        m_WebView.loadUrl(strWebUrl);

        m_kPermission = new XlPermissionCheck(m_MainAC);
        // This listener only acts on PERMISSION_FLOATWEBVIEW results, which come back through
        // onRequestPermissionsResult.
        m_kPermission.setOnEventListener(new XlPermissionCheck.OnEventListener() {
            @Override
            public void onEventCall(int event, String... object) {
                // Results for PERMISSION_FLOATWEBVIEW arrive as "permission:flag", where a flag of
                // "1" means granted. The storage grant is followed by the camera request, and any denial
                // turns camera capture off.
                if (event == XlPermissionCheck.PERMISSION_FLOATWEBVIEW) {
                    String info = object[0];
                    String[] list = info.split(":");
                    switch (list[0]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (list[1].contentEquals("1")) {
                                m_kPermission.RequestPermission(Manifest.permission.CAMERA, XlPermissionCheck.PERMISSION_FLOATWEBVIEW);
                            } else {
                                CAMERA_UPLOAD = false;
                            }
                            break;
                        case Manifest.permission.CAMERA:
                            if (list[1].contentEquals("1")) {
                                CAMERA_UPLOAD = true;
                            } else {
                                CAMERA_UPLOAD = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "integer", "xlfloatball_camera");
        // An id of 0 means the resource was not found, so m_nCamera keeps its default of 0.
        if (0 != nResId) {
            m_nCamera = m_MainAC.getResources().getInteger(nResId);
        }
        // Only the "cs" target touches camera capture. Other targets leave the static
        // CAMERA_UPLOAD as an earlier panel set it.
        if(strTarget.contentEquals("cs")) {
            if (m_nCamera == 1) {
                m_kPermission.RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, XlPermissionCheck.PERMISSION_FLOATWEBVIEW);
            } else {
                CAMERA_UPLOAD = false;
            }
        }

        Log.d(TAG, "create done");
    }

    /**
     * The WebView is emptied, detached from its clients, has JavaScript turned off, has its cache
     * cleared including disk files, and is destroyed, so it must not be used after this call. The
     * panel then closes: through the fragment singleton, or by popping the back stack if only the
     * tagged fragment is found, or by finishing the activity.
     */
    public void finish() {
        Log.i(TAG, "finish");

        m_WebView.removeAllViews();
        m_WebView.setWebChromeClient(null);
        m_WebView.setWebViewClient(null);
        m_WebView.getSettings().setJavaScriptEnabled(false);
        m_WebView.clearCache(true);
        m_WebView.destroy();

        if (m_bIsFragment) {
            if (XlFloatWebViewFragment.getInstance() != null) {
                XlFloatWebViewFragment.getInstance().finish();
            } else {
                Log.e(TAG, "XlFloatWebViewFragment.getInstance() is null");
                Fragment fragment = m_MainAC.getFragmentManager().findFragmentByTag("XlFloatWebViewFragment");
                if (fragment != null) {
                    m_MainAC.getFragmentManager().popBackStack();
                }
            }
        } else {
            ((ViewGroup)m_MainAC.getWindow().getDecorView()).removeAllViews();
            m_MainAC.finish();
            // Records this process id so that a later finishProcess call can find and kill this
            // process.
            SavePID(m_MainAC, Process.myPid());
        }
    }

    /**
     * The host must forward its result here, or the permission listener set in onViewCreated never
     * fires.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_kPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Walks back through the page history first. On the first page it reports RESULT_CANCELED to
     * the caller and closes the panel.
     */
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");

        if (m_WebView.canGoBack()) {
            m_WebView.goBack();
        } else {
            m_MainAC.setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    /**
     * A null activity does nothing. In activity mode this kills the separate web view process
     * whose id SavePID recorded.
     */
    public void onDestroy(Activity activity) {
        if (null != activity) {
            if (m_bIsFragment) {
                if (XlFloatWebViewFragment.getInstance() != null) {
                    XlFloatWebViewFragment.getInstance().finish();
                }
            } else {
                finishProcess(activity);
            }
        }
    }

    /**
     * A gallery pick returns its URI as the data string, and a camera capture that gives no Intent
     * data falls back to m_PhotoMsg. clear_image then runs for every upload result, picks and
     * cancels included.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("onActivityResult! requestCode:%d resultCode:%d ", requestCode, resultCode));
        if (requestCode == FILE_UPLOAD_REQUEST) {
            // Lollipop and later use the array callback from onShowFileChooser, while older
            // versions use the single-Uri callback from openFileChooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] result = null;
                if (resultCode == Activity.RESULT_OK && m_FilePathCallback != null) {
                    if (data == null) {
                        if (m_PhotoMsg != null) {
                            result = new Uri[]{Uri.parse(m_PhotoMsg)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            result = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                // The callback is answered even when cancelled (null result), then cleared, so
                // only one answer reaches each request. A result with no request pending (the
                // activity was recreated meanwhile) answers nothing.
                if (m_FilePathCallback != null)
                    m_FilePathCallback.onReceiveValue(result);
                m_FilePathCallback = null;
            } else {
                // A cancelled or empty pick answers with null, so the page's request is still
                // closed.
                if (m_UploadMsg != null) {
                    Uri result =  null;
                    if (null != data && resultCode == Activity.RESULT_OK)
                        result = data.getData();
                    m_UploadMsg.onReceiveValue(result);
                    m_UploadMsg = null;
                }
            }
            clear_image();
        }
    }

    /**
     * The wide viewport with overview mode fits the page to the panel width. Zoom works by pinch
     * with no on-screen controls, UTF-8 is the default encoding, and DOM storage and database
     * storage are on for web storage.
     */
    private void initWebView(WebView webView) {
        WebSettings wSet = webView.getSettings();
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setJavaScriptEnabled(true);
        wSet.setLoadsImagesAutomatically(true);
        wSet.setDatabaseEnabled(true);
        wSet.setSupportZoom(true);
        wSet.setBuiltInZoomControls(true);
        wSet.setDisplayZoomControls(false);
        Log.i(TAG, "getDefaultTextEncodingName :" + wSet.getDefaultTextEncodingName());
        wSet.setDefaultTextEncodingName("UTF-8");
        Log.i(TAG, "getDefaultTextEncodingName :" + wSet.getDefaultTextEncodingName());
        wSet.setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    /**WebViewClient for App**/
    public class MyWebViewClient extends WebViewClient {
        /**
         * A static page shown in place of any page that fails to load.
         */
        String errorHtml = "<html><body><h1>Page not find!</h1></body></html>";
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading: " + url);
            /**WebView loads http(s) URLs itself, others are ignored**/
            if(url.contains("http") || url.contains("https")) {
                view.loadUrl(url);
            }
            // Returning true for every URL stops the WebView from navigating by itself. URLs
            // containing "http" are loaded again explicitly, and all other URLs are dropped.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted url:" + url);
            // Paired with hideSpin in onPageFinished and onReceivedError.
            showSpin();
        }

        @Override
        public void onPageFinished(WebView view, String url) {//页面加载完毕，回调此方法
            Log.i(TAG, "onPageFinished url:" + url);
            hideSpin();
        }

        //加载出错时调用,重写此方法,可以避免出错时，弹出自带的错误页面
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            Log.i(TAG , "-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode + " \ndescription=" + description + " \nfailingUrl=" + failingUrl);
            // Replaces the failed page with errorHtml, so the WebView's built-in error page is not
            // shown.
            view.loadData(errorHtml,"text/html","UTF-8");
            hideSpin();
        }
    }

    /**WebChromeClient**/
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.i(TAG, "onJsAlert:" + message);

            result.confirm();       //说明已消耗，不会再影响浏览器

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.i(TAG, "onJsConfirm:" + message);

            // Confirming without a dialog means every JavaScript confirm() on the page gets true.
            result.confirm();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.i(TAG, "onReceivedTitle:" + title);
            // Page titles go into the panel's title bar.
            m_WebViewTitle.setText(title);
        }

        /**
         * Older WebViews call this to pick a file. It keeps the single-Uri callback and opens a
         * content picker filtered by FILE_SEARCH_TYPE, with no camera entry.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            if (FILE_UPLOAD) {
                m_UploadMsg = valueCallback;
                Intent content = new Intent(Intent.ACTION_GET_CONTENT);
                content.addCategory(Intent.CATEGORY_OPENABLE);
                content.setType(FILE_SEARCH_TYPE);
                m_MainAC.startActivityForResult(Intent.createChooser(content, "File Chooser"), FILE_UPLOAD_REQUEST);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (FILE_UPLOAD) {
                // A request still pending is answered with null before the new callback replaces
                // it, so the earlier request is not left waiting.
                if (m_FilePathCallback != null) {
                    m_FilePathCallback.onReceiveValue(null);
                }
                m_FilePathCallback = filePathCallback;
                Intent content =  new Intent(Intent.ACTION_GET_CONTENT);
                content.addCategory(Intent.CATEGORY_OPENABLE);
                content.setType(FILE_SEARCH_TYPE);
                Intent[] intentArray;
                // A camera entry is offered only when CAMERA_UPLOAD is set. If the output file
                // cannot be created, the capture intent is dropped and only the content picker is
                // shown.
                if (CAMERA_UPLOAD) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(m_MainAC.getPackageManager()) != null) {
                        try {
                            m_PhotoFile = create_image();
                        } catch (IOException ex) {
                            Log.e(TAG, "Image file creation failed", ex);
                        }
                        if (m_PhotoFile != null) {
                            // The file path gets a "file:" prefix, for example "/x/file_a_1.png"
                            // becomes "file:/x/file_a_1.png". onActivityResult returns this when
                            // the result carries no data.
                            m_PhotoMsg = "file:" + m_PhotoFile.getAbsolutePath();
                            takePictureIntent.putExtra("PhotoPath", m_PhotoMsg);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(m_PhotoFile));
                        } else {
                            takePictureIntent = null;
                        }
                    }
                    if (takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        intentArray = new Intent[0];
                    }
                } else {
                    intentArray = new Intent[0];
                }
                // The chooser's main target is the content picker, and EXTRA_INITIAL_INTENTS adds
                // the camera entry when there is one.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, content);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                m_MainAC.startActivityForResult(chooserIntent, FILE_UPLOAD_REQUEST);
            }
            // Returning true tells the WebView that this method handles the file request.
            return true;
        }
    }

    /**
     * A null activity is ignored. apply writes the value asynchronously, and a value of 0 means no
     * process is recorded.
     */
    static void SavePID(Activity activity, int nPid) {
        if (null == activity) return;
        SharedPreferences settings = activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("pid", nPid);
        editor.apply();
    }

    /**
     * Gives 0 when no process id has been saved.
     */
    static int GetPID(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return settings.getInt("pid", 0);
    }

    /**
     * Kills the recorded process only if it is still running under the name package plus
     * ":xlFloatWebView", for example "pkg:xlFloatWebView". A process id reused by another process
     * is therefore left alone. The stored id is reset to 0 before the kill.
     */
    public static void finishProcess(Activity activity) {
        int nPID = GetPID(activity);
        String strWebViewProcess = activity.getPackageName() + ":xlFloatWebView";
        Log.d(TAG, "try kill process: " + strWebViewProcess + " pid:" + nPID);

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == am) {
            Log.i(TAG, "finishProcess ActivityManager is null");
            return;
        }

        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid != nPID) {
                continue;
            }

            String strProcessName = process.processName;
            if (TextUtils.isEmpty(strProcessName)) {
                continue;
            }
            if (strProcessName.contentEquals(strWebViewProcess)){
                Log.d(TAG, "finish process: " + strWebViewProcess + " pid:" + nPID);
                SavePID(activity, 0);
                Process.killProcess(nPID);
                return;
            }
        }
    }

    /**
     * The null checks allow page callbacks to call this before onViewCreated has bound the
     * spinner.
     */
    public void showSpin() {
        if (null != m_Spin) {
            m_Spin.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpin() {
        if (null != m_Spin) {
            m_Spin.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The name prefix is "file_" plus a 12-hour timestamp and "_". createTempFile adds a unique
     * part and the ".png" suffix in the public Pictures folder, so captures made in the same
     * second do not collide.
     */
    private File create_image() throws IOException {
        Date curr = Calendar.getInstance().getTime();
        String imageFileName = "file_" + new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss").format(curr) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName,  /* prefix */".png",         /* suffix */storageDir      /* directory */);
        Log.d(TAG, "create photoFile: " + imageFile.getName());
        return imageFile;
    }

    private void clear_image() {
        // An empty file means the camera wrote nothing, for example because it was cancelled, so
        // the file is deleted. Otherwise resize_image runs, and it does nothing when there is no
        // photo.
        if (null != m_PhotoFile && m_PhotoFile.length() <= 0) {
            Log.d(TAG, "delete photoFile: " + m_PhotoFile.getName());
            m_PhotoFile.delete();
        } else {
            resize_image();
        }
    }

    /**
     * Runs only for files over 2 MiB (2,097,152 bytes). Decoding with inSampleSize 4 keeps a
     * quarter of each dimension, so 4000x3000 becomes 1000x750. Scaling to the same size makes a
     * copy, which is written back as PNG at the same path. This happens after the page's callback
     * has already been answered.
     */
    private void resize_image() {
        if (null != m_PhotoFile && m_PhotoFile.length() > 2 * 1024 * 1024) {
            Log.d(TAG, String.format("resize photoFile: %s", m_PhotoFile.getAbsolutePath()));
            float fOrgSize = m_PhotoFile.length() / 1024.0f;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(m_PhotoFile.getAbsolutePath(), options);
            if (bitmap != null){
                Bitmap ResizeBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                try {
                    FileOutputStream fos = new FileOutputStream(m_PhotoFile);
                    ResizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();

                    bitmap.recycle();
                    ResizeBitmap.recycle();
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Logs the sizes before and after in KB, even when decoding failed and the file is
            // unchanged.
            Log.d(TAG, String.format("resize photoFile! from: %.2f(k) to: %.2f(k))", fOrgSize, m_PhotoFile.length() / 1024.0f));
        }
    }
}
