/*
 * Runs one HTTP GET or JSON POST off the main thread and hands the response body to a listener on
 * the Activity's UI thread. The caller builds it with an Activity and an eMethodType, sets the
 * listener, then calls execute with the request strings. execute starts a one-thread executor
 * whose task calls doInBackground, which picks GET, POST or POST_Auth, and posts the result back
 * through runOnUiThread to onPostExecute. Any IOException, including an error status, becomes an
 * empty string, so the listener cannot tell a failure from an empty body.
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

/*
    1--- 使用 enum to 找 type 新增請自己 定義.
    2--- 進入這邊以前請準備好 url & msg(option:有Header 就代表).
    3--- 得到結果處理請用 setOnTaskListener(回來的 String result).
    4--- 透過 execute 丟進去
 */

class HttpAsynTask {
    static final String TAG = "HttpAsynTask";

    /**
     * Sets the argument layout for execute: Get takes url and Authorization value, Post takes url
     * and body, Post_Auth takes url, body and Authorization value.
     */
    enum eMethodType {Get, Post, Post_Auth,}
    public eMethodType mHttpMethodType;

    /**
     * Used only to post the result back through runOnUiThread, so it must be non-null before
     * execute.
     */
    Activity mAC;

    // connect / read timeout in milliseconds
    final int nTimeOut = 30 * 1000;

    OnTaskListener m_OnTaskListener;

    public HttpAsynTask(Activity ac)
    {
        mAC = ac;
        mHttpMethodType = eMethodType.Get;
    }

    public HttpAsynTask(Activity ac, eMethodType type)
    {
        mAC = ac;
        mHttpMethodType = type;
    }


    public interface OnTaskListener {
        void onCompleted(String Result);
    }

    public void setOnTaskListener(OnTaskListener listener) {
        m_OnTaskListener = listener;
    }

    void notifyOnTaskListener(String Result) {
        if (m_OnTaskListener != null)
            m_OnTaskListener.onCompleted(Result);
    }
    

    protected void onPreExecute() {

    }

    /**
     * Only IOException is caught here; it is printed and turned into an empty result for the
     * listener.
     */
    protected String doInBackground(String... strings) {
        try {
            return RunHttpMethod(strings);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    protected void onProgressUpdate(Integer... values) {
    }

    protected void onPostExecute(String result) {
        notifyOnTaskListener(result);
    }


    /**
     * Each call makes its own executor, so repeated calls on one instance run concurrently and
     * every result reaches the same listener; shutdown lets the queued task finish rather than
     * cancelling it.
     */
    public void execute(String... _urls) {
        onPreExecute();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = doInBackground(_urls);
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
     * strings must hold at least two values, three for Post_Auth, in the order eMethodType
     * describes; extra values are ignored.
     */
    private String RunHttpMethod(String... strings) throws IOException {
        switch (mHttpMethodType)
        {
            case Get:
                return GET(strings[0], strings[1]);

            case Post:
                return POST(strings[0], strings[1]);

            case Post_Auth:
                return POST_Auth(strings[0], strings[1], strings[2]);
        }

        return "";
    }

    private String GET(String url, String AccessToken) throws IOException {
        Log.i(TAG, String.format("GET url: %s" , url));

        // A null or empty url returns an empty string without opening a connection, which the
        // listener sees the same way as a failure.
        if (url == null || url.isEmpty())
            return "";

        URL _url = new URL(url);
        HttpURLConnection conn = null;

        // Both branches wrap the connection with FirebasePerfUrlConnection.instrument; only
        // HttpURLConnection members are used afterwards.
        if (_url.getProtocol().equals("https"))
            conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(_url.openConnection());
        else
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(_url.openConnection());

        conn.setReadTimeout(nTimeOut);
        conn.setConnectTimeout(nTimeOut);
        conn.setRequestProperty("Content-Type", "application/json");

        // The token is sent verbatim as the Authorization header, so any scheme prefix must
        // already be part of it; null or empty sends no header.
        if (AccessToken != null && !AccessToken.isEmpty())
            conn.setRequestProperty("Authorization", AccessToken);

        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        conn.connect();
        try {
            // getInputStream throws IOException for an error status, so an error response body is
            // never read and the caller gets an empty string.
            return convertStreamToString(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private String POST(String url, String content) throws IOException {
        Log.i(TAG, String.format("POST url: %s content: %s" , url, content));

        if (url == null || url.isEmpty())
            return "";

        URL _url = new URL(url);
        HttpURLConnection conn = null;

        if (_url.getProtocol().equals("https"))
            conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(_url.openConnection());
        else
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(_url.openConnection());

        conn.setReadTimeout(nTimeOut);
        conn.setConnectTimeout(nTimeOut);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        // Writing the body before getInputStream is what sends the request; getOutputStream opens
        // the connection, so no explicit connect is needed.
        OutputStream os = conn.getOutputStream();
        DataOutputStream wr = new DataOutputStream(os);
        // The body is sent as UTF-8.
        wr.write(content.getBytes("UTF-8"));
        wr.flush();
        wr.close();
        os.close();

        try {
            return convertStreamToString(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private String POST_Auth(String url, String content, String AccessToken) throws IOException {
        Log.i(TAG, String.format("POST_Auth url: %s content: %s" , url, content));

        if (url == null || url.isEmpty())
            return "";

        URL _url = new URL(url);
        HttpURLConnection conn = null;

        if (_url.getProtocol().equals("https"))
            conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(_url.openConnection());
        else
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(_url.openConnection());

        conn.setReadTimeout(nTimeOut);
        conn.setConnectTimeout(nTimeOut);
        conn.setRequestProperty("Content-Type", "application/json");
        // Unlike GET, the header is set without checking AccessToken for null or empty.
        conn.setRequestProperty("Authorization", AccessToken);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        OutputStream os = conn.getOutputStream();
        DataOutputStream wr = new DataOutputStream(os);
        wr.write(content.getBytes("UTF-8"));
        wr.flush();
        wr.close();
        os.close();

        try {
            return convertStreamToString(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }


    /**
     * Decodes the stream as UTF-8 in chunks of up to 1024 chars and closes it in finally even if a
     * read fails; a null stream gives an empty string.
     */
    public String convertStreamToString(InputStream is) throws IOException {

        if (is != null) {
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

        } else {
            return "";
        }
    }
}
