/*
 * Runs one HTTP request off the UI thread and hands the response body to a listener on the UI
 * thread. execute calls onPreExecute to optionally show a non-cancelable loading dialog, runs
 * doInBackground on a fresh single-thread executor, then posts onPostExecute back through the
 * Activity, which dismisses the dialog and notifies the listener. doInBackground picks GET, form
 * POST or authorized JSON POST from mHttpMethodType, and each request uses the same connect and
 * read timeout and reads the body as UTF-8 text. An IOException becomes an empty string, so
 * callers see "" both for failures and for empty bodies.
 */
package com.dalrovel.sdk;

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

public class XlWebDataAsynTask {
    /**
     * Selects the request RunHttpMethod sends and how many strings execute needs: Java_Get uses
     * one (URL), Java_Post two (URL, body) and Post_Auth three (URL, JSON body, Authorization
     * value).
     */
    public enum eMethodType {
        Java_Get,
        Java_Post,
        Post_Auth,
    }

    static final String TAG = "WebDataAsynTask";
    /**
     * Milliseconds, applied to both the connect and the read timeout, so each phase may take up to
     * 30 seconds.
     */
    final int nTimeOut = 30000;

    /**
     * Host activity used for resource lookups and for posting work to the UI thread; it must be
     * non-null before execute.
     */
    Activity mAC = null;
    boolean m_ShowLoading = true;
    public eMethodType mHttpMethodType;
    /**
     * Created on the UI thread in onPreExecute and cleared in onPostExecute; it stays null when
     * loading is off or the activity was finishing.
     */
    private XlProgressDialog mLoadingDialog = null;

    public XlWebDataAsynTask(Activity _activity, boolean _bshow) {
        mAC = _activity;
        mHttpMethodType = eMethodType.Java_Get;
        m_ShowLoading = _bshow;
    }

    public XlWebDataAsynTask(Activity _activity) {
        mAC = _activity;
        mHttpMethodType = eMethodType.Java_Get;
        m_ShowLoading = true;
    }

    public XlWebDataAsynTask(Activity _activity, eMethodType _eMethodType, boolean _bshow) {
        mAC = _activity;
        mHttpMethodType = _eMethodType;
        m_ShowLoading = _bshow;
    }

    //call back
    public interface OnLoginTaskListener {
        void onCompleted(String response);
    }

    public void setOnLoginTaskListener(OnLoginTaskListener listener) {
        m_OnLoginTaskListener = listener;
    }

    /**
     * Called from onPostExecute on the UI thread; with no listener set the result is dropped.
     */
    void notifyOnLoginTaskListener(String response) {
        if (m_OnLoginTaskListener != null) {
            m_OnLoginTaskListener.onCompleted(response);
        }
    }

    OnLoginTaskListener m_OnLoginTaskListener;

    /**
     * Runs on the executor thread; an IOException, including one from getInputStream on an HTTP
     * error status, is printed and turned into an empty string.
     */
    protected String doInBackground(String... _urls) {
        try {
            return RunHttpMethod(_urls);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The dialog is built inside runOnUiThread, which runs it at once when execute is called on
     * the UI thread and otherwise queues it ahead of the later onPostExecute post.
     */
    protected void onPreExecute() {
        if (m_ShowLoading) {
            mAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //create loading dialog
                    int nIDMSG = XlUtil.GetResourceIdByName(mAC, "string", "x_connecting_msg");
                    String showMessage = "Connecting ....";
                    // A resource id of zero means the string was not found, so the default text
                    // stays.
                    if (nIDMSG != 0) {
                        showMessage = mAC.getResources().getString(nIDMSG);
                    }
                    // No dialog is created for a finishing activity, so mLoadingDialog stays null
                    // and onPostExecute skips the dismiss.
                    if (mAC.isFinishing()) {
                        return;
                    }
                    mLoadingDialog = new XlProgressDialog(mAC, XlUtil.GetResourceIdByName(mAC, "style", "xlRealTimeDialog"));
                    mLoadingDialog.setCancelable(false);
                    mLoadingDialog.setMessage(showMessage);
                    mLoadingDialog.show();
                }
            });
        }
    }

    /**
     * Runs on the UI thread after the request; the dialog is removed before the listener is
     * called.
     */
    protected void onPostExecute(final String result) {
        if (m_ShowLoading && mLoadingDialog != null) {
            try {
                mLoadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.toString());
            }

            mLoadingDialog = null;
        }
        notifyOnLoginTaskListener(result);
    }

    /**
     * Returns at once; the worker captures the varargs array, and the result reaches the listener
     * only through onPostExecute.
     */
    public void execute(String ... _urls) {
        onPreExecute();

        // A new executor per call, so separate execute calls run concurrently.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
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
        // shutdown lets the already submitted task finish and then ends the thread; no further
        // tasks are accepted.
        executorService.shutdown();
    }


    /**
     * Indexes urls by method type without a length check, so the array must hold the count listed
     * on eMethodType.
     */
    private String RunHttpMethod(String ...urls) throws IOException {
        switch (mHttpMethodType) {
            case Java_Get:
                return downloadUrl(urls[0]);
            case Java_Post:
                return post(urls[0], urls[1]);
            case Post_Auth:
                return POST_Auth(urls[0], urls[1], urls[2]);
        }
        return "";
    }

    /**
     * A null or empty URL returns "" without opening a connection; the https and http branches
     * differ only in the cast, both wrapped by Firebase Performance instrumentation.
     */
    private String downloadUrl(String myurl) throws IOException {
        if (myurl == null || myurl.isEmpty()) {
            return "";
        }

        URL url = new URL(myurl);
        HttpURLConnection httpUrl = null;
        String sresult = "";
        if (url.getProtocol().equals("https")) {
            httpUrl = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } else {
            httpUrl = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        }

        httpUrl.setReadTimeout(nTimeOut);
        httpUrl.setConnectTimeout(nTimeOut);
        httpUrl.setRequestMethod("GET");
        httpUrl.setDoInput(true);
        httpUrl.connect();

        try {
            // getInputStream throws for an error status, which doInBackground turns into "";
            // disconnect in finally runs either way.
            InputStream in = httpUrl.getInputStream();
            sresult = convertStreamToString(in);
        } finally {
            httpUrl.disconnect();
        }

        return sresult;
    }

    /**
     * Sends mycontent as the raw POST body with no Content-Type header; writeBytes writes one byte
     * per char, its low eight bits.
     */
    private String post(String myurl, String mycontent) throws IOException {

        if (myurl == null || myurl.isEmpty()) {
            return "";
        }

        URL url = new URL(myurl);
        String sresult = "";
        HttpURLConnection httpUrl = null;
        if (url.getProtocol().equals("https")) {
            httpUrl = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } else {
            httpUrl = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        }

        httpUrl.setReadTimeout(nTimeOut);
        httpUrl.setConnectTimeout(nTimeOut);
        httpUrl.setRequestMethod("POST");
        httpUrl.setDoInput(true);
        httpUrl.setDoOutput(true);
        httpUrl.setUseCaches(false);
        // getOutputStream opens the connection, so every setting above must come before it; the
        // body streams are closed before the response is read.
        OutputStream out = httpUrl.getOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeBytes(mycontent);
        dos.flush();
        dos.close();
        out.close();

        try {
            InputStream in = httpUrl.getInputStream();
            sresult = convertStreamToString(in);
        } finally {
            httpUrl.disconnect();
        }

        return sresult;
    }

    /**
     * Headers are set before getOutputStream because the connection opens there; the body is
     * encoded as UTF-8 bytes and _auth is sent unchanged as the Authorization header.
     */
    private String POST_Auth(String myurl, String mycontent, String _auth) throws IOException {
        Log.i(TAG,String.format("POST_Auth url: %s content: %s", myurl, mycontent));

        if (myurl == null || myurl.isEmpty()) {
            return "";
        }

        URL url = new URL(myurl);
        HttpURLConnection httpUrl = null;
        String sresult = "";
        if (url.getProtocol().equals("https")) {
            httpUrl = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } else {
            httpUrl = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        }

        httpUrl.setReadTimeout(nTimeOut);
        httpUrl.setConnectTimeout(nTimeOut);
        httpUrl.setRequestProperty("Content-Type", "application/json");
        httpUrl.setRequestProperty("Authorization", _auth);
        httpUrl.setRequestMethod("POST");
        httpUrl.setDoInput(true);
        httpUrl.setDoOutput(true);
        httpUrl.setUseCaches(false);
        OutputStream out = httpUrl.getOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        dos.write(mycontent.getBytes("UTF-8"));
        dos.flush();
        dos.close();
        out.close();

        try {
            InputStream in = httpUrl.getInputStream();
            sresult = convertStreamToString(in);
        } finally {
            httpUrl.disconnect();
        }

        return sresult;
    }

    /**
     * Decodes the whole stream as UTF-8 in 1024-char chunks into a StringWriter, and a null stream
     * gives "". The stream is closed in finally even when reading throws, and the exception still
     * propagates.
     */
    public String convertStreamToString(InputStream is)
            throws IOException {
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
