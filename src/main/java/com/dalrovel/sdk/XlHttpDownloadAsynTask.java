/*
 * Downloads the bytes at a URL on a background thread and delivers them to a listener on the UI
 * thread of the Activity given to the constructor. execute calls onPreExecute, then a
 * single-thread executor runs doInBackground, which calls DownloadFile, and the result is posted
 * through runOnUiThread to onPostExecute, which passes it to the listener if one is set.
 * DownloadFile opens a GET connection wrapped by Firebase Performance, records a file name, and
 * reads the body with convertStreamToByteArray.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class XlHttpDownloadAsynTask
{
	public interface OnTaskListener
	{
		void onCompleted(byte[] data);
	}

	OnTaskListener m_OnTaskListener;
	static final String TAG = "XlHttpDownloadAsynTask";
	/**
	 * Used for both the read and the connect timeout, in milliseconds, so 30 000 ms each.
	 */
	final int nTimeOut = 30 * 1000;
	/**
	 * Kept across calls, so a Content-Disposition header without "filename=" leaves the name from
	 * the previous download.
	 */
	private String m_kDLFileName = "";
	Activity mAC;

	public XlHttpDownloadAsynTask(Activity ac)
	{
		mAC = ac;
	}

	public void setOnTaskListener(OnTaskListener l)
	{
		m_OnTaskListener = l;
	}

	void notifyOnTaskListener(byte[] data)
	{
		if (m_OnTaskListener != null)
		{
			m_OnTaskListener.onCompleted(data); 
		}
	}

    protected void onPreExecute() { }

    protected byte[] doInBackground(String... params) {
        // Only the first URL is downloaded; any further arguments are ignored.
        return DownloadFile(params[0]);
    }

    protected void onProgressUpdate(Integer... values) { }

    protected void onPostExecute(byte[] result) {
        notifyOnTaskListener(result);
    }

    public void execute(final String... _urls)
    {
        onPreExecute();

        // A new executor is made for each call; shutdown below still lets the queued task finish,
        // after which its thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final byte[] result = doInBackground(_urls);
                mAC.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onPostExecute(result);
                    }
                });
            }
        });
        executor.shutdown();
    }

	public byte[] DownloadFile(String sUrl)
	{
		// Returned as is for a null or empty URL or when any exception is caught, so callers get
		// an empty array rather than null.
		byte[] resData = new byte[0];
		if(sUrl == null || sUrl.isEmpty())
		{
			return resData;
		}
		
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(sUrl);
			if(url.getProtocol().equals("https"))
            {
                conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            }
            else
            {
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            }

			conn.setReadTimeout(nTimeOut);
			conn.setConnectTimeout(nTimeOut);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			String sDLFileName = conn.getHeaderField("Content-Disposition");

			if(sDLFileName != null)
			{
				// The value runs to the next ';', without its quotes: 'attachment; filename="a.zip"',
				// 'attachment; filename=a.zip' and 'attachment; filename="a.zip"; size=3' give a.zip.
				int nIndex = sDLFileName.indexOf("filename=");
				if(nIndex > 0)
				{
					m_kDLFileName = sDLFileName.substring(nIndex + "filename=".length()).split(";")[0].trim().replace("\"", "");
				}
			}
			else
			{
				m_kDLFileName = sUrl.substring(sUrl.lastIndexOf("/") + 1, sUrl.length());
			}
			Log.d(TAG, "Download fileName: " + m_kDLFileName);
			
			int nResponseCode = conn.getResponseCode();
			InputStream is;
			// Other status codes still yield the error body's bytes; a null error stream gives an
			// empty array.
			if (nResponseCode == 200)
			{
				is = conn.getInputStream();
			}
			else
			{
				Log.i(TAG, "HTTP Status-Code: " + nResponseCode);
				is = conn.getErrorStream();
			}
				
			resData = convertStreamToByteArray(is);
		}
		catch (Exception e)
		{ 
			Log.d(TAG, "Download error. url: " + sUrl);
			e.printStackTrace();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return resData;
	}

	public static byte[] convertStreamToByteArray(InputStream is) throws IOException
	{  
		if (is != null)
		{
			ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();

			// Reads in 1024-byte chunks until read returns -1.
			byte[] buff = new byte[1024];
			int len = 0;
			try
			{
				while ((len = is.read(buff)) != -1)
				{
					byteBuff.write(buff, 0, len);
				}  
			}
			finally
			{
				// Closes the input stream even when a read fails; the IOException then reaches the
				// caller.
				is.close();
				byteBuff.close();
			}

			return byteBuff.toByteArray();
		}
		return new byte[0];
	}


}
