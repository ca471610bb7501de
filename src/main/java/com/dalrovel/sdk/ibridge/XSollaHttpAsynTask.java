/*
 * Runs one HTTP request off the UI thread and delivers the response body to a listener on the UI
 * thread. The constructor fixes the method, which is GET, POST, or POST with an Authorization
 * header, and also the POST content type. execute takes positional string arguments and runs the
 * request on a new single-thread executor. It then posts the result back through the activity's
 * runOnUiThread. An IOException gives an empty string, while a POST with any status other than 200
 * gives the server's error body.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

class XSollaHttpAsynTask {
    static final String TAG = "XSollaHttpAsynTask";
    final int nTimeOut = 30000; // 設定connection timeout和read timeout為30秒

    /**
     * Used only to post the result back to the UI thread.
     */
    Activity mAC;

    OnTaskListener m_OnTaskListener;

    /**
     * onCompleted runs on the UI thread with the response body, or with an empty string after an
     * I/O failure.
     */
    public interface OnTaskListener {
        void onCompleted(String Result);
    }

    public void setOnTaskListener(OnTaskListener listener) {
        this.m_OnTaskListener = listener;
    }

    void notifyOnTaskListener(String Result) {
        if (m_OnTaskListener != null) {
            m_OnTaskListener.onCompleted(Result);
        }
    }

    enum eMethodType {
        Get,
        Post,
        Post_Auth,
    }

    enum ePostContentType {
        json,
        urlencoded,
    }

    public ePostContentType mPostContentType;

    public eMethodType mHttpMethodType;

    /**
     * Leaves mPostContentType unset, and only the POST path reads it.
     */
    public XSollaHttpAsynTask(Activity activity) {
        this.mAC = activity;
        this.mHttpMethodType = eMethodType.Get;
    }
    /**
     * The POST content type defaults to JSON.
     */
    public XSollaHttpAsynTask(Activity activity, eMethodType methodType) {
        this.mAC = activity;
        this.mHttpMethodType = methodType;
        this.mPostContentType = ePostContentType.json;
    }
    public XSollaHttpAsynTask(Activity activity, eMethodType methodType, ePostContentType postType) {
        this.mAC = activity;
        this.mHttpMethodType = methodType;
        this.mPostContentType = postType;
    }

    /**
     * Turns an IOException into an empty result, so the listener is still called.
     */
    protected String doInBackground(String... strings) {
        try {
            return RunHttpMethod(strings);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String result) {
        notifyOnTaskListener(result);
    }

    /**
     * Each call creates its own executor, so one instance can run several requests and their
     * results may arrive in any order.
     */
    public void execute(String... _urls)
    {
        onPreExecute();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //do something in background thread, like call API
                String result = doInBackground(_urls);

                // The listener runs on the UI thread, so mAC must still be valid when the request
                // finishes.
                mAC.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // The worker thread ends once the request is done.
        executor.shutdown();
    }

    /**
     * Arguments are positional. Get takes the URL and an Authorization value, Post takes the URL
     * and body, and Post_Auth takes the URL, body and Authorization value, so the caller must pass
     * at least that many strings.
     */
    private String RunHttpMethod(String... strings) throws IOException {
        switch (mHttpMethodType) {
            case Get:
                return GET(strings[0], strings[1]);
            case Post:
                return POST(strings[0], strings[1]);
            case Post_Auth: {
                return POST_Auth(strings[0], strings[1], strings[2]);
            }
        }
        return "";
    }

    private String GET(String _url, String _AccessToken) throws IOException {
        Log.i(TAG, String.format("GET url: %s", _url));
        if (_url == null || _url.isEmpty())
            return "";
        URL url = new URL(_url);
        HttpURLConnection httpConn = null;
        if (url.getProtocol().equals("https")) {
            httpConn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } else {
            httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        }

        httpConn.setReadTimeout(nTimeOut);
        httpConn.setConnectTimeout(nTimeOut);

        httpConn.setRequestProperty("Content-Type", "application/json");
        // The token is sent verbatim as the Authorization value, with no scheme prefix added.
        if(_AccessToken != null && !_AccessToken.isEmpty())
            httpConn.setRequestProperty("Authorization", _AccessToken);
        httpConn.setRequestMethod("GET");
        httpConn.setDoInput(true);
        httpConn.connect();

        // 讀取我們的資料，大多只會給文字資料，所以只考慮文字的情形
        try {
            // A status of 400 or above makes getInputStream throw, and doInBackground turns that
            // into an empty result. The finally block still disconnects.
            InputStream in = httpConn.getInputStream();

            return convertStreamToString(in);
        } finally {
            httpConn.disconnect();
        }
    }

    private String POST(String _url, String _postData) throws IOException {
        Log.i(TAG, String.format("POST url: %s content: %s", _url, _postData));
        if (_url == null || _url.isEmpty())
            return "";
        URL url = new URL(_url);
        HttpURLConnection httpConn = null;
        if (url.getProtocol().equals("https")) {
            httpConn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } else {
            httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        }
        httpConn.setReadTimeout(nTimeOut);
        httpConn.setConnectTimeout(nTimeOut);
        // 設定Header的部分，也可以依你是上傳資料、回收資料等等做的不同的設定
        switch (mPostContentType) {
            case urlencoded:
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                break;
            default:
                httpConn.setRequestProperty("Content-Type", "application/json");
                break;
        }

        httpConn.setRequestMethod("POST");
        // 要POST必須設定setDoInput和setDoOutput為true
        httpConn.setDoInput(true);
        httpConn.setDoOutput(true);
        httpConn.setUseCaches(false);

        OutputStream os = httpConn.getOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        // 將要上傳的內容寫入流中
        dos.write(_postData.getBytes("UTF-8"));
        dos.flush();
        dos.close();
        os.close();

        String retValue = "";
        // Unlike GET, any status other than 200 returns the error body instead of failing. A null
        // error stream becomes an empty string in convertStreamToString.
        int retCode = httpConn.getResponseCode();
        if (retCode == HttpURLConnection.HTTP_OK) {
            // 從Server取回要傳回來的資料
            InputStream in = httpConn.getInputStream();
            retValue = convertStreamToString(in);
        } else {
            InputStream ein = httpConn.getErrorStream();
            retValue = convertStreamToString(ein);
        }

        httpConn.disconnect();
        return retValue;
    }

    /**
     * Works like POST but always sends JSON, and accessToken goes verbatim into the Authorization
     * header.
     */
    private String POST_Auth(String _url, String _postData, String accessToken) throws IOException {
        Log.i(TAG, String.format("POST_Auth url: %s content: %s", _url, _postData));
        if (_url == null || _url.isEmpty())
            return "";
        URL url = new URL(_url);
        HttpURLConnection httpConn = null;
        if (url.getProtocol().equals("https")) {
            httpConn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } else {
            httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        }
        httpConn.setReadTimeout(nTimeOut);
        httpConn.setConnectTimeout(nTimeOut);
        httpConn.setRequestProperty("Content-Type", "application/json");
        httpConn.setRequestProperty("Authorization", accessToken);

        httpConn.setRequestMethod("POST");

        httpConn.setDoInput(true);
        httpConn.setDoOutput(true);
        httpConn.setUseCaches(false);

        OutputStream os = httpConn.getOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        // 將要上傳的內容寫入流中
        dos.write(_postData.getBytes("UTF-8"));
        dos.flush();
        dos.close();
        os.close();

        String retValue = "";
        int retCode = httpConn.getResponseCode();
        if (retCode == HttpURLConnection.HTTP_OK) {
            InputStream in = httpConn.getInputStream();
            retValue = convertStreamToString(in);
        } else {
            InputStream ein = httpConn.getErrorStream();
            retValue = convertStreamToString(ein);
        }

        httpConn.disconnect();
        return retValue;
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of 1024 chars and closes it even when a read
     * fails. A null stream gives an empty string.
     */
    public String convertStreamToString(InputStream is) throws IOException {
        if (is == null) return "";
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return writer.toString();
    }
}
