/*
 * Installs a process-wide uncaught exception handler and a native crash hook, writes crash
 * reports, and uploads them to an FTP server. init() builds the singleton, loads the native
 * library, prepares the breakpad directories and hands the dump directory to native code. On
 * startup, a dump left in that directory is copied to a cache directory and uploaded in the
 * background. A Java crash, or a crash reported through nativeCrash or exceptionCrash, fills the
 * static crash fields, writes crash.log, zips every file listed in optionalFilesToSend and uploads
 * the zip through SendCrashReportTask. Static setters let the game add account, device and
 * redirect details to each report.
 */
package com.dalrovel.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * Holds the report state in static fields so the static entry points and the single instance share
 * it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static final String VERSION = "1.0.0";	
	private static final String TAG = "CrashHandler";
	
	/**
	 * Must run before CNativeCrashInit is called, because that native method is resolved from this
	 * library.
	 */
	static void LoadCrashReportLib(){
		System.loadLibrary("xlcrash_report");
		Log.i(TAG, "LoadCrashReportLib done");
	}
	
	/**
	 * Set once by init(); getInstance returns null until then, and the static crash entry points
	 * only log in that case.
	 */
	private static CrashHandler msSingletonInstance = null;
	private static String msApplicationName = null;
	/**
	 * Maps a name in the report to a source path. A repeated name replaces the earlier path, so
	 * each name appears at most once.
	 */
	private static HashMap<String, String> optionalFilesToSend = new HashMap<String, String>();

	/**
	 * Both paths stay empty until initPath runs. Code that builds paths from them before then ends
	 * up with paths such as "/crash.log".
	 */
	private static String GOOGLEBREAK_DIR = "";
	private static String GOOGLEBREAK_DIR_CACHE = "";
	//===account===
	private static String m_Account = "null";
	
	//===account===
	
	//===crash info===
	private static String m_CrashType = "null";
	/**
	 * Every report field starts as the literal text "null", so crash.log shows "null" for any
	 * value that was never set.
	 */
	private static String m_CallStack = "null";
	private static String m_Condition = "null";
	//===crash info===
	

	//===device===
	private static String m_Houdini = "null";							//是否支援 arm
	private static String m_DeviceID = "null";							//設備 ID
	private static String m_GLInfo = "null";							//GPU Info
	//===device===
	
	//===redirect===
	private static String m_RedirectTag = "null";				//Redirect 版本
	private static String m_RedirectClientVer = "null";		//client.ver 版本
	private static String m_RedirectBundleVer = "null";		//bundle.ver 版本
	private static String m_RedirectLogin = "null";			//login 版本
	private static String m_RedirectPort = "null";				//目前連線port
	private static String m_RedirectPatch = "null";			//patch 網址
	//===redirect===
	
	//===log===
	private static final String DMP_TAG = "Dmp";
	/**
	 * Also used as the key of crash.log in the file map. uploadFile looks up this key to send the
	 * log as a separate file.
	 */
	private static final String CRASH_LOG_TAG = "crash.log";
	private static final String CRASH_GAME_LOG_TAG = "crash_game.log";
	/**
	 * Section and key names of the INI-style game log. log_GameStart writes them and
	 * readCrashGameLog reads them back.
	 */
	private static final String GAME_LOG_TAG_GAME_START = "GAME_START";
	private static final String GAME_LOG_TAG_ACCOUNT_ID = "AccountId";
	private static final String GAME_LOG_TAG_CHARACTER_ID = "CharacterId";
	private static final String GAME_LOG_TAG_SERVER_ID = "ServerId";
	private static final String GAME_LOG_TAG_SERVER_NAME = "ServerName";
	//===log===

	private Activity mActivity;
	/**
	 * When not null, a send that shows this dialog is in progress. sendCrashReport starts no new
	 * task while it exists.
	 */
	private ProgressDialog mSendCrashReportDialog = null;	
	/**
	 * Holds the most recent task, so uncaughtException can wait on it before passing the crash to
	 * the previous handler.
	 */
	private SendCrashReportTask mSendTask = null;
	
	/**
	 * The handler that was installed before this one. It is called after the report so the
	 * platform's normal crash handling still runs.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	
	/**
	 * Defaults that the constructor replaces when the matching string resources exist.
	 */
	String m_FtpHost = "ftp.crash-report.example";
	String m_FtpUser = "FTP_USER_PLACEHOLDER";
	String m_FtpPassword = "FTP_PASSWORD_PLACEHOLDER";
	String m_WorkDir = "m4tw/";

	/**
	 * Runs its setup only while msApplicationName is null, and sets that field inside the block,
	 * so the setup happens once per process.
	 */
	private CrashHandler(Activity activity) {
		mActivity = activity;
		
		if(msApplicationName == null)
		{
			// getIdentifier returns 0 when the resource does not exist, and in that case the
			// default value is kept.
			int addr_id = activity.getResources().getIdentifier("crash_ftp_address", "string", activity.getPackageName());
			if (addr_id != 0) {
				m_FtpHost = activity.getResources().getString(addr_id);
			}

			int user_id = activity.getResources().getIdentifier("crash_ftp_user", "string", activity.getPackageName());
			if (user_id != 0) {
				m_FtpUser = activity.getResources().getString(user_id);
			}

			int pwd_id = activity.getResources().getIdentifier("crash_ftp_pwd", "string", activity.getPackageName());
			if (pwd_id != 0) {
				m_FtpPassword = activity.getResources().getString(pwd_id);
			}

			// A trailing slash is added, so a resource value of "reports" gives the work directory
			// "reports/".
			int workdir_id = activity.getResources().getIdentifier("crash_report_dir", "string", activity.getPackageName());
			if (workdir_id != 0) {
				m_WorkDir = activity.getResources().getString(workdir_id);
				m_WorkDir += "/";
			}
		    
			// From here on msApplicationName is not null, which blocks any later pass through this
			// block.
			msApplicationName = mActivity.getApplicationContext().getPackageName();
			
            // The previous handler is saved before this one replaces it, so uncaughtException can
            // pass the crash on to it.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            
            // Reports "YES" if either the library file or the directory exists, and "NO"
            // otherwise.
            File houdini_so = new File("/system/lib/libhoudini.so");		//如果有存在 => 支援 arm
            File houdini_dir = new File("/system/lib/arm");				//如果有存在 => 支援 arm
            if (houdini_so.exists() || houdini_dir.isDirectory())
            {
            	m_Houdini = "YES";
            }
            else
            {
            	m_Houdini = "NO";
            }
		    
		    Log.i(TAG, "Created Version: " + VERSION);
		}
	}

	public static CrashHandler getInstance() {
		return msSingletonInstance;
	}
	
	/**
	 * Order matters. initPath sets GOOGLEBREAK_DIR before initNativeCrash passes it to native
	 * code, and the library is loaded before that native call.
	 */
	static public void init(Activity activity) {
		if(msSingletonInstance == null) {
			msSingletonInstance = new CrashHandler(activity);
			LoadCrashReportLib();
			msSingletonInstance.initPath();
			initNativeCrash();
		}
	}      
	
	/**
	 * Passes the breakpad directory to native code, so it must run after initPath has set that
	 * directory.
	 */
	public static void initNativeCrash(){
		CNativeCrashInit(GOOGLEBREAK_DIR);
	}
	
    public static void setAccount(String AccountID){
    	CrashHandler.m_Account = AccountID;
    }
    /**
     * Removes every space, so "AB 12 C" is stored as "AB12C".
     */
    public static void setDeviceID(String DeviceID){
    	CrashHandler.m_DeviceID = DeviceID.replaceAll(" ","");
    }
    public static void setGLInfo(String glinfo){
    	CrashHandler.m_GLInfo = glinfo;
    }
    /**
     * Stores all six values as given. They are copied only into crash.log.
     */
    public static void setRedirectInfo(
    		String redirectTag, 
    		String redirectClientVer, 
    		String redirectBundleVer, 
    		String redirectLogin, 
    		String redirectPort, 
    		String redirectPatch){    	
    	CrashHandler.m_RedirectTag = redirectTag;
    	CrashHandler.m_RedirectClientVer = redirectClientVer;
    	CrashHandler.m_RedirectBundleVer = redirectBundleVer;
    	CrashHandler.m_RedirectLogin = redirectLogin;
    	CrashHandler.m_RedirectPort = redirectPort;
    	CrashHandler.m_RedirectPatch = redirectPatch;
    }
	
	
	/**
	 * Creates or reuses both external directories. A directory left from an earlier run is
	 * processed for leftover dumps and then emptied.
	 */
	private void initPath() {
		File path;

		// The cache directory holds copies of a leftover dump, so the upload still has its files
		// after the breakpad directory is cleared.
		path = mActivity.getExternalFilesDir("breakpadcache");
		GOOGLEBREAK_DIR_CACHE = path.getAbsolutePath();
		File bpdir = new File(GOOGLEBREAK_DIR_CACHE);
		if(!bpdir.exists()) {			
			boolean created = CrashHandlerUtil.createDir(GOOGLEBREAK_DIR_CACHE);
			String state = created ? "(O)" : "(X)";
			Log.i(TAG, "create GOOGLEBREAK_DIR_CACHE: " + state + GOOGLEBREAK_DIR_CACHE);
		}
		else {
			Log.i(TAG, "init GOOGLEBREAK_DIR_CACHE: " + GOOGLEBREAK_DIR_CACHE);
		}

		// An existing breakpad directory may still hold a dump and a game log from a previous run.
		path = mActivity.getExternalFilesDir("breakpad");
		GOOGLEBREAK_DIR = path.getAbsolutePath();
		File dir = new File(GOOGLEBREAK_DIR);
		if(!dir.exists()) {
			
			boolean created = CrashHandlerUtil.createDir(GOOGLEBREAK_DIR);
			String state = created ? "(O)" : "(X)";
			
			Log.i(TAG, "create GOOGLEBREAK_DIR:" + state + GOOGLEBREAK_DIR);
		}
		else {
			Log.i(TAG, "get GOOGLEBREAK_DIR: " + GOOGLEBREAK_DIR);
			
			//Load Crash Game Log info
			readCrashGameLog();
			
			//C內建dump上傳 check
			checkDumpExitAndUpload();
			// Runs only after checkDumpExitAndUpload has copied the dump and game log into the
			// cache and queued the upload, so clearing here does not lose them.
			CrashHandlerUtil.clearDir(GOOGLEBREAK_DIR);
		}
	}
	
	/**
	 * Adds a file to every later report. The source is read only when a report is zipped.
	 */
	static public void includeFile(String dstFilename, String srcFilename) {
		optionalFilesToSend.put(dstFilename, srcFilename);
	}

	/**
	 * Shows the progress dialog and ends the process after the upload. m_Condition is left
	 * unchanged and keeps its last value.
	 */
	static public void nativeCrash(String callStack)
	{
		Log.i(TAG, "nativeCrash");
		if(null != msSingletonInstance)
		{
			m_CrashType = "NativeCrash";
			m_CallStack = callStack;
			msSingletonInstance.onCrashed(true, true);
		}
		else
		{
			Log.i(TAG, "nativeCrash : msSingletonInstance == null");
		}
		
	}
	
	/**
	 * Records the crash and uploads it with no dialog. The process keeps running.
	 */
	static public void exceptionCrash(String crash_tag, String language_callstack, String language_condition)
	{
		Log.i(TAG, "exceptionCrash");
		if(null != msSingletonInstance)
		{
			m_CrashType = crash_tag;
			m_CallStack = language_callstack;
			m_Condition = language_condition;
			msSingletonInstance.onCrashed(false, false);
		}
		else
		{
			Log.i(TAG, "exceptionCrash : msSingletonInstance == null");
		}
		
	}
	
	/**
	 * Runs on the crashing thread. It waits for the upload task to finish before passing the crash
	 * on.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		//The default handler ends the process: the report is sent first (the FTP timeouts bound the wait)
		try {
			// Blocks until the upload task finishes. Any exception from the wait is ignored, so
			// the default handler is still called.
			mSendTask.get();
		} catch (Exception e) {
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
		
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
	}

	/**
	 * Builds the call stack from the cause's frames first, then the thrown exception's own frames,
	 * one frame per line.
	 */
	private boolean handleException(Throwable ex) {
		m_CrashType = "UncaughtException";
		
		StringBuffer sbCallStack = new StringBuffer();
		Throwable cause = ex.getCause();
		if(cause != null) {
			m_Condition = cause.toString();
			StackTraceElement[] elements = cause.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				StackTraceElement element = elements[i];
				sbCallStack.append(element.toString());
				sbCallStack.append("\n");
			}
		}
		// This overwrites the cause's text, so the recorded condition is always ex.toString().
		m_Condition = ex.toString();
		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			StackTraceElement element = elements[i];
			sbCallStack.append(element.toString());
			sbCallStack.append("\n");
		}
		
		m_CallStack = sbCallStack.toString();
		
		// false, false: no dialog and no kill from the task, because the default handler ends the
		// process afterwards.
		onCrashed(false, false);
		return true;
	}

	/**
	 * Writes crash.log first, so collectLog adds it to the file map before the map is copied into
	 * the send task.
	 */
	private void onCrashed(boolean showDialog, boolean killMe) {
		Log.i(TAG, "onCrashed");
		Log.i(TAG, "CallStack: " + m_CallStack);
		collectLog();
		sendCrashReport(showDialog, killMe, GOOGLEBREAK_DIR, optionalFilesToSend);
	}

	/**
	 * Kills its own process. System.exit runs only if the kill has not yet taken effect.
	 */
	void finish() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private void createSendProgress() {	
		if(null == mSendCrashReportDialog) {
			mSendCrashReportDialog = new ProgressDialog(mActivity);
			mSendCrashReportDialog.setMessage("Opps! Crash ...");
			mSendCrashReportDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Progress is set to 1 when the upload is done. The transfer listener also publishes
			// percentage values to this same dialog.
			mSendCrashReportDialog.setMax(1);			
			mSendCrashReportDialog.setIndeterminate(false);
			mSendCrashReportDialog.setCancelable(true);
			mSendCrashReportDialog.show();
		}
	}
	
	/**
	 * Copies the file map into a new task and runs it off the UI thread.
	 */
	private void sendCrashReport(boolean showDialog, boolean killMe, String zipPath, HashMap<String, String> FilesToSend) {
		// A send with a dialog is still running, so a second crash during it starts no new task.
		if(mSendCrashReportDialog != null) {
			return;
		}
		mSendTask = new SendCrashReportTask(showDialog, killMe, zipPath, FilesToSend);
		mSendTask.execute();
	}
	
	/**
	 * Adds every non-zip file in the breakpad directory to the file map, keyed by its own name.
	 * Earlier zip files are left out of the new zip.
	 */
	private void collectLog() {
		File bp_dir = new File(GOOGLEBREAK_DIR);
		if(!bp_dir.exists()) {
			CrashHandlerUtil.createDir(GOOGLEBREAK_DIR);
		}
		
		//手動寫出 crash.log
		try {
			// A failed write is ignored, and the report is sent without a fresh crash.log.
			writeCrashLog(GOOGLEBREAK_DIR + "/" + CRASH_LOG_TAG);
		} catch(IOException e) {}
		
		File[] lists = bp_dir.listFiles();
		if(null != lists)
		{
			for(int i = 0; i < lists.length; ++i) {
				String tmpFilename = lists[i].getName();
				if (!tmpFilename.endsWith(".zip")) {
					String dst = lists[i].getName();
					String src = GOOGLEBREAK_DIR + "/" + tmpFilename;
					includeFile(dst, src);
				}
			}
		}
	}

	/**
	 * Builds the zip, uploads it in the background, then closes the dialog and optionally ends the
	 * process on the UI thread.
	 */
	private class SendCrashReportTask extends AsyncTask<Integer, Integer, Boolean> {
		String mZipPath;
		boolean mShowDlg = false;
		boolean mKillMe = true;
		HashMap<String, String> FilesToSend = null;
		
		SendCrashReportTask(boolean showDlg, boolean killMe, String zipPath, HashMap<String, String> filesToSend) {
			mKillMe = killMe;
			mShowDlg = showDlg;
			mZipPath = zipPath;
			// The map is copied here, so checkDumpExitAndUpload can clear the shared map right
			// after starting the task without emptying this task's list.
			FilesToSend = new HashMap<String, String>(filesToSend);			
		}
		
		/**
		 * Always returns true. Upload success is only logged.
		 */
		@Override
		protected Boolean doInBackground(Integer... params) {
			sendFile();
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");
			if(mShowDlg)
				createSendProgress();
		}

		/**
		 * Runs on the UI thread after the upload, whether or not it succeeded.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "onPostExecute");
			destroySendDialog();
			if (mKillMe) {
				finish();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mSendCrashReportDialog != null) {
				mSendCrashReportDialog.setProgress(values[0]);
			}
		}

		/**
		 * Names the zip after the app version, a timestamp, the account and the device ID. For
		 * example, version "1.2", account "acc" and device "dev" give
		 * "1.2_<yyyyMMdd_HHmmss>_acc_dev.zip".
		 */
		private void sendFile() {
			try {
				String application_versionName = "null";
				try {
					PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
					application_versionName = packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Log.i(TAG, "sendFile : NameNotFoundException");
					e.printStackTrace();
				}
				
				SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
				Date now = new Date();
				// The version stays "null" if package info cannot be read.
				String log_filename = application_versionName + "_" + timestamp.format(now) + "_" +  m_Account + "_" + m_DeviceID;
				String zip_filename = log_filename  + ".zip" ;
				
				// The zip is written into mZipPath, next to the files it collects.
				Zip zip_file = new Zip();
				zip_file.makeZip(mZipPath + "/" + zip_filename);
								
				if(null != FilesToSend) {
					for (Object key : FilesToSend.keySet()) {
						try {
							String FilePath = FilesToSend.get(key);
							File file = new File(FilePath);
							// Entries whose path is missing or is a directory are skipped. An
							// IOException on one file does not stop the others.
							if(file.exists() && !file.isDirectory())
							{
								zip_file.addZipFile(FilePath);
								Zip.ZipCount++;
							}
						} catch (IOException e) {
							Log.i(TAG, "sendFile : IOException");
							e.printStackTrace();
			            	Log.i(TAG, "addZipFile fail: " + e.getMessage());
						}
					}
				}
				
				// The zip must be closed before upload so the full file is on disk.
				zip_file.closeZip();
            	uploadFile(zip_filename);
				publishProgress(1);
			} catch (Throwable t) {
	        	Log.i(TAG, "failed to send file: " + t.getLocalizedMessage());
			}
			
			// Wakes any thread waiting on this task's monitor. It runs even after a failure,
			// because the Throwable is caught above.
			synchronized (this) {
				notifyAll();
			}
		}
		
		/**
		 * Returns true once login and the directory change are done, even if a store fails. It
		 * returns false on a failed login, a missing zip, or an exception thrown before that
		 * point.
		 */
		public boolean uploadFile(String zip_filename) {	
			boolean result = false;
			FileInputStream logFileInput = null;
			FileInputStream zipFileInput = null;
			
			// Read before the transfer so the listener can turn bytes sent into a percentage.
			long zipFileLength = new File(mZipPath + "/" + zip_filename).length();
			FTPClient ftp = new FTPClient();
			try {
				
				ftp.setCopyStreamListener(new CopyStreamAdapter() { 
				    @Override  
				    public void bytesTransferred(long totalBytesTransferred,  
				            int bytesTransferred, long streamSize) {
				    	// Gives a percentage of the zip size. For example, 512 of 2048 bytes gives
				    	// 25. The same listener also runs while crash.log is uploaded, so
				    	// percentages then use the zip's size.
				    	float prog = (float)totalBytesTransferred / (float)zipFileLength;
				    	prog *= 100;
				    	
				        publishProgress((int)prog);
				    }  
				});
				
				// Both timeouts are 5 seconds, which limits how long uncaughtException can wait on
				// a dead server.
				ftp.setDataTimeout(5000);
				ftp.setConnectTimeout(5000);
				
				if (!ftp.isConnected())
				{
	    			Log.i(TAG, "FTP start connect ftp");
					// Port 21, the standard FTP control port.
					ftp.connect(InetAddress.getByName(m_FtpHost), FTP.DEFAULT_PORT);
		
					System.out.print(ftp.getReplyString());
				}
				
	        	Log.i(TAG, "FTP connect ok"); 

			    // Binary type keeps the zip bytes unchanged. Passive mode has the client open the
			    // data connection.
			    if(ftp.login(m_FtpUser, m_FtpPassword))
			    {
		        	Log.i(TAG, "FTP client.login ok"); 
		        	
		        	boolean fs_result = ftp.setFileType(FTP.BINARY_FILE_TYPE);
			    	if(fs_result == false)
			    	{
			        	Log.i(TAG, "FTP setFileType BINARY fail."); 
			    	}
			    	
				    ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
				    ftp.enterLocalPassiveMode();
			    }
			    else
			    {			
			    	// On a rejected login it logs out and returns false. The finally block still
			    	// disconnects.
			    	ftp.logout();
		        	Log.i(TAG, "FTP client.login fail"); 
		        	return result;
			    }
			    
				Log.i(TAG, "FTP working dir: " + ftp.printWorkingDirectory());
			    
				// If the directory cannot be entered, it creates it and tries once more. Any
				// failure there goes unchecked, and files then go to the current directory.
				boolean changeWD = ftp.changeWorkingDirectory(m_WorkDir);
				if(!changeWD){
					ftp.makeDirectory(m_WorkDir);
					ftp.changeWorkingDirectory(m_WorkDir);
				}
				
				//From here on the upload counts as done, unless the zip file is missing
				result = true;
				
				//Upload crash.log
				logFileInput = null;			    
				try
				{
					if (FilesToSend.containsKey(CRASH_LOG_TAG))
					{
						// The log is stored next to the zip as "<zip name>.log", so the two can be
						// matched on the server.
						String log_filename = zip_filename+".log";
						logFileInput = new FileInputStream(FilesToSend.get(CRASH_LOG_TAG));
			            boolean store_ret = ftp.storeFile(log_filename, logFileInput);
			            if (store_ret)
			            {			            	
			            	Log.i("upload crash log" , "finished");			            	
			            }
			            else
			            {
			            	Log.i("upload crash log fail: "+Integer.toString(ftp.getReplyCode()) , "finished");
			            }
					}
		        	
				} catch (FileNotFoundException ex) {}
				finally
				{
					if(null != logFileInput)
					{
						logFileInput.close();
					}
				}
				Log.i(TAG, "FTP working dir: " + ftp.printWorkingDirectory());
				
	            
	            try
				{
	            	// A missing zip sets the result to false. A failed store is only logged.
	            	zipFileInput = new FileInputStream(mZipPath + "/" + zip_filename); 	           
		            boolean store_ret = ftp.storeFile(zip_filename, zipFileInput);
		            if (store_ret)
		            {
		            	Log.i(TAG, "upload finished");		            	
		            }
		            else
		            {
		            	Log.i(TAG, "upload crash report fail: " + Integer.toString(ftp.getReplyCode()));
		            }
	            	
	            } catch (FileNotFoundException ex) {
	            	result = false;
	            }
				finally
				{
					if(null != zipFileInput)
					{
						zipFileInput.close();
					}
				}
	            
	            
				// The NOOP is sent before logout, and its reply is not checked.
				ftp.noop();
				ftp.logout();
				Log.i(TAG, "FTP logout");
			} catch (FTPConnectionClosedException e) {
				System.err.println("Server closed connection.");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e(TAG, "uploadFile : Exception");
				e.printStackTrace();
			} finally {
			    // Disconnects on every path, including after exceptions, so the socket is not left
			    // open.
			    if(ftp.isConnected())
			    {
			        try
			        {
			            ftp.disconnect();
		    			Log.i(TAG, "ftp disconnect");
			        }
			        catch(IOException ioe)
			        {
			        	System.err.println(ioe.toString());
			        }
			    }				
			}
			return result;	
		}
	}

	private void destroySendDialog() {
		if(null != mSendCrashReportDialog) {
			mSendCrashReportDialog.dismiss();
		}
	}	
	
	/**
	 * Returns without writing if the file cannot be opened. Memory values are whole MiB, rounded
	 * down.
	 */
	public void writeCrashLog(String filename) throws IOException {
		FileOutputStream s = null;
		try {
			s = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			return;
		}
	    
		StringBuffer logInfo = new StringBuffer();
	    ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo(); 
	    ((ActivityManager) mActivity.getSystemService(Activity.ACTIVITY_SERVICE)).getMemoryInfo(outInfo);  
	    // Bytes are divided by 1048576, so 3221225472 bytes shows as 3072.
	    long phone_ava = outInfo.availMem / 1048576L;
	    //SDK小於 API 16 則抓不到 
	   	String phone_total = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? String.valueOf(outInfo.totalMem / 1048576L) : "Only support SDK >= 16";
		
		PackageInfo pInfo = null;
		try {
			pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
        	Log.e(TAG, "writeCrashLog : NameNotFoundException");
			e.printStackTrace();
		}
		Runtime rt = Runtime.getRuntime();
		// Heap in use by this process, as total minus free, in MiB.
		long usage_memory = rt.totalMemory() - rt.freeMemory();
		usage_memory /= 1048576L;
				
		SimpleDateFormat timestamp_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		//帳號	===account===
		logInfo.append("--------- Account ---------\n");
		logInfo.append("Account:");
		logInfo.append(m_Account);
		logInfo.append("\n");
		
		//設備 ID	===device===
		logInfo.append("--------- Device ---------\n");
		logInfo.append("Houdini:");
		logInfo.append(m_Houdini);
		logInfo.append("\n");
		logInfo.append("DeviceID:");
		logInfo.append(m_DeviceID);
		logInfo.append("\n");
		
		logInfo.append("Brand: ");
		logInfo.append(Build.BRAND);
		logInfo.append("\n");
		
		logInfo.append("Device: ");
		logInfo.append(Build.DEVICE);
		logInfo.append("\n");
		
		logInfo.append("Model: ");
		logInfo.append(Build.MODEL);
		logInfo.append("\n");
		
		logInfo.append("GLInfo: ");
		logInfo.append(m_GLInfo);
		logInfo.append("\n");
		
		logInfo.append("Total Memory(M): ");
		logInfo.append(phone_total);
		logInfo.append("\n");
		
		logInfo.append("Avaliable Memory(M): ");
		logInfo.append(phone_ava);
		logInfo.append("\n");
		
		logInfo.append("Application Memory(M): ");
		logInfo.append(usage_memory);
		logInfo.append("\n");
		
		logInfo.append("Id: ");
		logInfo.append(Build.ID);
		logInfo.append("\n");
		
		logInfo.append("Product: ");
		logInfo.append(Build.PRODUCT);
		logInfo.append("\n");
		
		logInfo.append("SDK: ");
		logInfo.append(Build.VERSION.SDK_INT);
		logInfo.append("\n");
		
		logInfo.append("Release: ");
		logInfo.append(Build.VERSION.RELEASE);
		logInfo.append("\n");
		
		logInfo.append("Incremental: ");
		logInfo.append(Build.VERSION.INCREMENTAL);
		logInfo.append("\n");
		
		//===redirect===
		logInfo.append("--------- Redirect ---------\n");
		logInfo.append("RedirectTag: ");
		logInfo.append(m_RedirectTag);
		logInfo.append("\n");
		
		logInfo.append("RedirectClientVer: ");
		logInfo.append(m_RedirectClientVer);
		logInfo.append("\n");
		
		logInfo.append("RedirectBundleVer: ");
		logInfo.append(m_RedirectBundleVer);
		logInfo.append("\n");

		logInfo.append("RedirectLogin: ");
		logInfo.append(m_RedirectLogin);
		logInfo.append("\n");
		
		logInfo.append("RedirectPort: ");
		logInfo.append(m_RedirectPort);
		logInfo.append("\n");
		
		logInfo.append("RedirectPatch: ");
		logInfo.append(m_RedirectPatch);
		logInfo.append("\n");
		
		// The APK section is left out when package info could not be read.
		if(pInfo != null) {
					
			logInfo.append("\n--------- APK Info ---------\n");
			
			logInfo.append("Name: ");
			logInfo.append(pInfo.packageName);
			logInfo.append("\n");
			
			logInfo.append("VersionCode: ");
			logInfo.append(pInfo.versionCode);
			logInfo.append("\n");
			
			logInfo.append("VersionName: ");
			logInfo.append(pInfo.versionName);
			logInfo.append("\n");
			
			Date firstInstallDate = new Date(pInfo.firstInstallTime);
			logInfo.append("FirstInstallTime: ");
			logInfo.append(timestamp_format.format(firstInstallDate));
			logInfo.append("\n");
			
			Date lastUpdateDate = new Date(pInfo.lastUpdateTime);
			logInfo.append("LastUpdateTime: ");
			logInfo.append(timestamp_format.format(lastUpdateDate));
			logInfo.append("\n");
		}

		// The crash fields come last, after the device, redirect and APK sections.
		logInfo.append("-------------------------------\n\n");
				
		logInfo.append("crashtype: ");
		logInfo.append(m_CrashType);
		logInfo.append("\n");

		logInfo.append("condition: ");
		logInfo.append("\n");
		logInfo.append(m_Condition);
		logInfo.append("\n");
		
		logInfo.append("callstack: ");
		logInfo.append("\n");
		logInfo.append(m_CallStack);
		logInfo.append("\n");
				
		logInfo.append("-------------------------------\n\n");
		
		// Encoded as UTF-8 so non-ASCII account or redirect values keep their characters.
		s.write(logInfo.toString().getBytes("UTF-8"));
		s.close();
	}
	
	/**
	 * Runs "logcat -v time -d", which dumps the current log buffer with timestamps and exits, then
	 * copies it line by line into the file.
	 */
	public void writeLogcat(String filename) throws IOException {		
		String cmd[] = new String[] {
			"logcat",
			"-v",
			"time",
			"-d"
		};
		// Read errors are swallowed, so the file may hold only part of the log.
		Process process = Runtime.getRuntime().exec(cmd);
		InputStreamReader reader = new InputStreamReader(process.getInputStream());
		
		FileOutputStream s = null;
		try {
			s = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			return;
		}
	    OutputStreamWriter writer = new OutputStreamWriter(s);		
		BufferedReader bufferedReader = new BufferedReader(reader);
		BufferedWriter bufferedWriter = new BufferedWriter(writer);
		try{
			String line;

			while((line = bufferedReader.readLine()) != null) {
				bufferedWriter.write(line);
				bufferedWriter.newLine();
			}
		}catch(Exception e) {}
		finally {
			bufferedWriter.close();
			writer.close();
			bufferedReader.close();
			reader.close();
		}
	}

    /**
     * Throws ArrayIndexOutOfBoundsException, because index 2 is past the one-slot array.
     */
    public static void testCrash()
    {
            int[] array = new int[1];
            array[2] = 0x30;
    }
    
    /**
     * Receives the directory where native code writes its crash files.
     */
    public static native void CNativeCrashInit(String pipepath);
    
    
    //Executed by initPath()
    private void checkDumpExitAndUpload(){
    	// Uses only the first ".dmp" file found. Any other dumps are removed later when initPath
    	// clears the directory.
    	File bp_dir = new File(GOOGLEBREAK_DIR);
		if(!bp_dir.exists()) {
			return;
		}
        
        String searchStr = ".dmp";
		boolean finddmp = false;
		String dmpFileName = null;
		for(File file : bp_dir.listFiles())
		{
			String filename = file.getName();
			if (filename.endsWith(searchStr)) {
				finddmp = true;
				dmpFileName = filename;
				break;
			}
		}
		
		if(finddmp)
		{
			//Dump Exists !!!
			//建立 temp dir
			if(!new File(GOOGLEBREAK_DIR_CACHE).exists()) {
				CrashHandlerUtil.createDir(GOOGLEBREAK_DIR_CACHE);
			}
			else {
				CrashHandlerUtil.clearDir(GOOGLEBREAK_DIR_CACHE);
			}
			// The cache is emptied when it already exists, so old copies from a previous upload do
			// not enter this report.
			Log.e(TAG, "Dump Exists Start Background Upload Tmp: " + GOOGLEBREAK_DIR_CACHE);
			
			try {				
				// The copy is listed under the name "Dmp". It is not listed under its own file
				// name.
				File file_dmp_src = new File(GOOGLEBREAK_DIR + "/" + dmpFileName);
				File file_dmp_dst = new File(GOOGLEBREAK_DIR_CACHE + "/" + dmpFileName);
				
				Log.i(TAG, "Copy Dmp source: " + GOOGLEBREAK_DIR + "/" + dmpFileName 
						+ " dest:" + GOOGLEBREAK_DIR_CACHE + "/" + dmpFileName);
				CrashHandlerUtil.copyFileUsingStream(file_dmp_src, file_dmp_dst);
								
				includeFile(DMP_TAG, file_dmp_dst.getAbsolutePath());				
			} catch (IOException e) {}
			
			try {
				// The game log is optional and is copied only if it exists.
				File file_game_src = new File(GOOGLEBREAK_DIR + "/" + CRASH_GAME_LOG_TAG);			
				if(file_game_src.exists())
				{
					File file_game_dst = new File(GOOGLEBREAK_DIR_CACHE + "/" + CRASH_GAME_LOG_TAG);	
					Log.i(TAG, "Copy Dmp source: " + GOOGLEBREAK_DIR + "/" + CRASH_GAME_LOG_TAG 
							+ " dest:" + GOOGLEBREAK_DIR_CACHE + "/" + CRASH_GAME_LOG_TAG);
					CrashHandlerUtil.copyFileUsingStream(file_game_src, file_game_dst);
					includeFile(CRASH_GAME_LOG_TAG, file_game_dst.getAbsolutePath());
				}
			} catch (IOException e) {}
			
				
			//手動寫出 crash.log
			try {
				// The crash fields still hold their defaults here. Only the account may have been
				// loaded from the game log.
				writeCrashLog(GOOGLEBREAK_DIR_CACHE + "/" + CRASH_LOG_TAG);
			} catch(IOException e) {}
			includeFile(CRASH_LOG_TAG, GOOGLEBREAK_DIR_CACHE + "/" + CRASH_LOG_TAG);
			// No dialog and no kill, so startup continues while the upload runs. The task takes
			// its own copy of the map first.
			sendCrashReport(false, false, GOOGLEBREAK_DIR_CACHE, optionalFilesToSend);
			// Clearing the shared map keeps these cache files out of later crash reports.
			optionalFilesToSend.clear();			
		}
    }
       
    
    /**
     * Overwrites the game log with one GAME_START section of key=value lines. A later startup
     * reads the account back from it. It needs initPath to have set the directory.
     */
    public static void log_GameStart(String account, String characterID, String serverID, String serverName, String ip) throws IOException{
    	CrashHandler.setAccount(account);
    	
    	FileOutputStream s = null;
		try {
			s = new FileOutputStream(GOOGLEBREAK_DIR + "/" + CRASH_GAME_LOG_TAG);
		} catch (FileNotFoundException e) {
			return;
		}
	
    	
    	// The ip argument is not written to the file.
    	StringBuffer logInfo = new StringBuffer();
	    
    	logInfo.append("[");
    	logInfo.append(GAME_LOG_TAG_GAME_START);
    	logInfo.append("]");
    	logInfo.append("\n");
    	
    	logInfo.append(GAME_LOG_TAG_ACCOUNT_ID);
    	logInfo.append("=");
    	logInfo.append(account);
    	logInfo.append("\n");
    	
    	logInfo.append(GAME_LOG_TAG_CHARACTER_ID);
    	logInfo.append("=");
    	logInfo.append(characterID);
    	logInfo.append("\n");
    	
    	logInfo.append(GAME_LOG_TAG_SERVER_ID);
    	logInfo.append("=");
    	logInfo.append(serverID);
    	logInfo.append("\n");

    	logInfo.append(GAME_LOG_TAG_SERVER_NAME);
    	logInfo.append("=");
    	logInfo.append(serverName);
    	logInfo.append("\n");

		s.write(logInfo.toString().getBytes("UTF-8"));
		s.close();
    }
    
    //Executed by initPath()
    public static void readCrashGameLog(){
    	// Restores the account from a game log left by the previous run, so a leftover dump's
    	// crash.log shows the account. A missing file only logs.
    	FileReader gameInfoFile = null;
    	Map<String,Properties> iniMap = null;
    	Properties gameStart = null;
    	
    	try {
    		gameInfoFile = new FileReader(GOOGLEBREAK_DIR + "/" + CRASH_GAME_LOG_TAG);
    		
    		// The file is expected to be INI-style, with sections such as GAME_START that map to
    		// key=value properties.
    		iniMap = CrashHandlerUtil.parseINI(gameInfoFile);
            if (iniMap.containsKey(GAME_LOG_TAG_GAME_START)) {
            	gameStart = iniMap.get(GAME_LOG_TAG_GAME_START);
            	
            	// Only AccountId is read back. The other keys are left in the file and go to the
            	// server inside the uploaded game log.
            	if(gameStart.containsKey(GAME_LOG_TAG_ACCOUNT_ID)){
            		CrashHandler.setAccount(gameStart.get(GAME_LOG_TAG_ACCOUNT_ID).toString());
            		Log.i(TAG, "GameLog Account: " + m_Account);
            	}
            }
    		
    	} catch (FileNotFoundException e){
    		Log.i(TAG, "readCrashGameLog FileNotFoundException");
    	} catch (IOException e) {
    		Log.i(TAG, "readCrashGameLog IOException");
        } finally { 
        	if(gameInfoFile != null){
                try {
                	gameInfoFile.close();
                } catch (IOException e) {}        		
        	}
        	Log.i(TAG, "readCrashGameLog Finish");
        }

    }



}
