/*
 * Shows a queue of pages one at a time in a fragment and reports back when the queue is used up.
 * Init stores the activity and its fragment manager. showFirstView takes the first queued entry
 * not skipped today, adds it to the given container and removes it from the queue. RemoveFirstView
 * closes the current page and either advances or calls finish, which hands the group and close
 * code to XlAccountAPI or to the activity result. Per-page "skip today" marks and a process id are
 * kept in SharedPreferences; the id lets finishProcess kill the ":xlFirstView" process later.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class XlFirstViewAPI {

	/**
	 * Preferences file holding, per page key, the day of year on which that page was skipped.
	 */
	static final String STORE_NAME = "xlSDK_FirstView_Prefs";
	/**
	 * Preferences file holding the single "pid" value written by finish and read by finishProcess.
	 */
	static final String STORE_PID  = "xlSDK_FirstView_Pid_Prefs";
	static final String TAG = "XlFirstViewAPI";
	public static final String FIRSTVIEW_LOGIN_AFTER  = "logined";	// AFTER_LOGIN
	public static final String FIRSTVIEW_PATCH_AFTER  = "patched";	// AFTER_PATCH
	public static final String FIRSTVIEW_PATCH_BEFORE = "default"; 	// at BEFORE_PATCH
	/**
	 * Intent extra key under which finish reports the close code.
	 */
	public static final String FIRSTVIEW_FINISH_CLOSECMD = "closecmd";	// finish cmd code


	/**
	 * These keys name both the fragment's Bundle arguments and, for the group, the result extra.
	 */
	public static final String	FIRSTVIEW_JSONKEY_ID 	 	= "idx";
	public static final String  FIRSTVIEW_JSONKEY_GROUP	 	= "group";
	public static final String  FIRSTVIEW_JSONKEY_URL    	= "url";
	public static final String  FIRSTVIEW_JSONKEY_CLOSE  	= "close";
	public static final String  FIRSTVIEW_JSONKEY_REOPEN   	= "reopen";
	public static final String  FIRSTVIEW_JSONKEY_SKIP   	= "skip";
	public static final String	FIRSTVIEW_JSONKEY_NAVPOS  	= "nav_pos";
	public static final String  FIRSTVIEW_JSONKEY_NAVSTYLE  = "nav_style";
	
	/**
	 * Set by the selection loop in AddFirstView, so it holds the last entry examined;
	 * OnSaveSkipPage builds its key from these two fields.
	 */
	static String m_kNowGroup;
	static int	  m_nNowGroupID = 0;
	static Activity 		 m_MainAC = null;	
	/**
	 * Entries are cast to SJsonArgs when read, so any other type in the list would throw
	 * ClassCastException.
	 */
	static ArrayList<Object> m_JsonArgsList = new ArrayList<Object>();
	static FragmentManager m_FragmentManager = null;
	/**
	 * Non-null while a page is on screen; showFirstView returns early while it is set.
	 */
	static XlFirstViewFragment m_FirstViewFragment = null;
	/**
	 * Remembered so RemoveFirstView can show the next page in the same container.
	 */
	static ViewGroup m_ParentView = null;	// sdk viewgroup
	
	
	/**
	 * Each field maps one-to-one onto a FIRSTVIEW_JSONKEY_* Bundle argument.
	 */
	public static class SJsonArgs implements Serializable{
		private static final long serialVersionUID = 1L;

		int nId;
		String kUrl;
		String kGroup;
		int nClose;
		int nSkip;
		int nNav_pos;
		int nNav_style;
		int nReOpen;
	}
	
	/**
	 * Must be called before any page is shown; the show, remove and finish methods return early
	 * while m_MainAC is null.
	 */
	public static void Init(Activity ac){
		m_MainAC = ac;
		m_FragmentManager = m_MainAC.getFragmentManager();
	}
	
	/**
	 * When no entry is eligible, the sequence ends at once with close code 0 and the last group
	 * examined, which is null if the queue started out empty.
	 */
	public static void showFirstView(ViewGroup mainView){
		if(m_MainAC==null)return;
		if(m_FirstViewFragment != null)return;
		m_ParentView = mainView;
		if(!AddFirstView(mainView)){
			finish(m_kNowGroup, 0);
		}
	}
	
	public static boolean AddFirstView(ViewGroup parentView){
		if(m_MainAC==null)return false;
		// A fragment transaction needs a container id, so a container without one is given id 1.
		if(parentView.getId() == View.NO_ID){
			 parentView.setId(1);
		}
		Log.d(TAG, "JsonArgsList size: " + m_JsonArgsList.size());
		// take the first page that was not skipped today
		SJsonArgs Arg = null;
		// Entries skipped today are dropped from the front. For a queue [A skipped today, B not
		// skipped], A is removed, B is shown and then removed as well.
		while(m_JsonArgsList.size() > 0) {		
			Arg = (SJsonArgs)m_JsonArgsList.get(0);
			m_kNowGroup = Arg.kGroup;
			m_nNowGroupID = Arg.nId;
			if(!OnCheckSkiped(m_MainAC, m_kNowGroup, m_nNowGroupID)){
				break;
			}
			m_JsonArgsList.remove(Arg);
			Arg = null;
		}
		if(Arg != null){
			Bundle args = new Bundle();
			args.putInt(FIRSTVIEW_JSONKEY_ID, Arg.nId);
			args.putString(FIRSTVIEW_JSONKEY_URL, Arg.kUrl);
			args.putString(FIRSTVIEW_JSONKEY_GROUP, Arg.kGroup);
			args.putInt(FIRSTVIEW_JSONKEY_CLOSE, Arg.nClose);
			args.putInt(FIRSTVIEW_JSONKEY_SKIP, Arg.nSkip);
			args.putInt(FIRSTVIEW_JSONKEY_NAVPOS, Arg.nNav_pos);
			args.putInt(FIRSTVIEW_JSONKEY_NAVSTYLE, Arg.nNav_style);
			args.putInt(FIRSTVIEW_JSONKEY_REOPEN, Arg.nReOpen);
			
			m_FirstViewFragment = new XlFirstViewFragment(m_MainAC);
			m_FirstViewFragment.setArguments(args);
			
			// commitAllowingStateLoss lets the add go through even after the activity has saved
			// its state.
			m_FragmentManager.beginTransaction().add(parentView.getId(), m_FirstViewFragment, "XlFirstViewFragment").commitAllowingStateLoss();
			m_JsonArgsList.remove(Arg);
			return true;
		}
		return false;
	}
		
	/**
	 * Shows the next page through showFirstView, which may itself finish if every remaining entry
	 * was skipped today; with an empty queue it finishes with the given group and code.
	 */
	public static void RemoveFirstView(String group, int closecmd){
		if(m_MainAC==null)return;
		if(m_FirstViewFragment != null){
			m_FragmentManager.beginTransaction().remove(m_FirstViewFragment).commitAllowingStateLoss();	
			m_FirstViewFragment = null;
		}
		// next
		if(m_JsonArgsList.size() > 0) {
			showFirstView(m_ParentView);
		}else{
			finish(group, closecmd);
		}
		
	}
	
	public static void finish(String kGroup, int closecmd){
		if(m_MainAC==null)return;
		if(m_FirstViewFragment != null){
			m_FragmentManager.beginTransaction().remove(m_FirstViewFragment).commitAllowingStateLoss();	
			m_FirstViewFragment = null;
		}
	   	
	   	Intent data = new Intent();  
        data.putExtra(FIRSTVIEW_JSONKEY_GROUP, kGroup);
        data.putExtra(FIRSTVIEW_FINISH_CLOSECMD, closecmd);
        
        // Fragment hosting routes the result straight into XlAccountAPI with
        // FIRSTVIEW_REQUEST_CODE. Activity hosting sets the result, finishes and stores its own
        // pid for finishProcess.
        if (XlAccountAPI.m_bIsFragment) {
			XlAccountAPI.onActivityResult(XlAccountAPI.FIRSTVIEW_REQUEST_CODE, Activity.RESULT_OK, data);
        } else {
			m_MainAC.setResult(Activity.RESULT_OK, data);  
			m_MainAC.finish();
			SavePID(m_MainAC, android.os.Process.myPid());
        }
	}
	
	public static void onDestroy(Activity ac){
		if(ac != null)
			finishProcess(ac);	
	}
	static void SavePID(Activity ac, int pid){
		if(ac==null)return;
		SharedPreferences pPrefs = ac.getSharedPreferences(STORE_PID, Context.MODE_PRIVATE);
		SharedPreferences.Editor pEditorPrefs = pPrefs.edit();
    	pEditorPrefs.putInt("pid", pid);
    	pEditorPrefs.apply();
	}
	/**
	 * Returns 0 when no pid has been stored.
	 */
	static int GetPID(Activity ac){	
		SharedPreferences pPrefs = ac.getSharedPreferences(STORE_PID, Context.MODE_PRIVATE);
		return pPrefs.getInt("pid", 0);
	}		
	/**
	 * Kills a process only when a running process has the stored pid and its name is exactly the
	 * package name plus ":xlFirstView". The stored pid is reset to 0 before the kill.
	 */
	public static void finishProcess(Activity ac){
		int pid = GetPID(ac);
		String name = ac.getPackageName() + ":xlFirstView";
		Log.d(TAG, "try kill process: " + name + " pid:" + pid);
		ActivityManager manager = (ActivityManager)ac.getSystemService(Context.ACTIVITY_SERVICE);
		
		if(manager==null){
			 Log.i(TAG, "finishProcess ActivityManager is null");
			 return;
		}
		List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info: list) {
			if (info.pid != pid) {
				continue;
			}
			String processName = info.processName;
			if (!TextUtils.isEmpty(processName) && processName.contentEquals(name)) {
				Log.d(TAG, "finish process: " + name + " pid:" + pid);
				SavePID(ac, 0);
				android.os.Process.killProcess(pid);
				break;
			}
		}	
	}
	
	/**
	 * The key is the group text followed by the id, so group "default" with id 3 gives "default3";
	 * the value is today's day of year.
	 */
	public static void OnSaveSkipPage(){
		String key = m_kNowGroup + m_nNowGroupID;
		saveSkipPage(m_MainAC, key, getDayOfYear());
	}
	
	/**
	 * A stored 0 means the page was never skipped. A match with today means it is skipped; any
	 * other day is stale and removed. For example, saved 120 and today 120 gives true, while today
	 * 121 removes the mark and gives false.
	 */
	static boolean OnCheckSkiped(Activity ac, String kGroup, int id ){
		String key = kGroup + id;
		int savedDay = getSkipPage(ac,key);
		if(savedDay == 0) {
			return false;
		}else{
			if(savedDay ==  getDayOfYear()){
				return true;
			}else{
				// 日期已過，重新設定
				removeSkipPage(ac, key);
				return false;
			}
		}
	}

	/**
	 * Day of year in the device's default calendar, from 1 to 366.
	 */
	static int getDayOfYear(){
		// 今年第幾天
		Calendar calendar = Calendar.getInstance();
	    int dayofyear = calendar.get(Calendar.DAY_OF_YEAR);
	    Log.i(TAG, "dayofyear: " + dayofyear);
	    return dayofyear;
	 }
	
	static void saveSkipPage(Activity ac, String key, int dayofyear){
		SharedPreferences pPrefs = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor pEditorPrefs = pPrefs.edit();
	    pEditorPrefs.putInt(key, dayofyear);
	    pEditorPrefs.apply();
	}
	
	static int getSkipPage(Activity ac, String key){
		SharedPreferences pPrefs = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return pPrefs.getInt(key, 0);
	}
	
	static void removeSkipPage(Activity ac, String key){
		SharedPreferences pPrefs = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor pEditorPrefs = pPrefs.edit();
		pEditorPrefs.remove(key);
		pEditorPrefs.apply();
	}
	
	/**
	 * Removes every skip mark, so every page becomes eligible again.
	 */
	public static void clearSkipPage(Activity ac){
		SharedPreferences pPrefs = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor pEditorPrefs = pPrefs.edit();
		pEditorPrefs.clear();
		pEditorPrefs.apply();
	}
	
}
