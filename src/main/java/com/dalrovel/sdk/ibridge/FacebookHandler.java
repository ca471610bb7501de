/*
 * Wraps the Facebook Android SDK for one Activity: login, profile lookup, game requests, and link,
 * photo, video and album sharing, with results reported through a single OnEventListener. The
 * login manager and every dialog register on the shared m_CallbackManager, so the host Activity
 * must forward its onActivityResult here or none of their callbacks run. A successful login stores
 * the token and user id and fires EVENT_FB_LOGIN. A link share made while logged out first starts
 * a login and is replayed from the login callback. Album sharing takes two steps: ShareFromAlbum
 * launches a picker and stores the hashtag, then onActivityResult passes the picked URI to
 * ShareFromAlbumResult.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.dalrovel.sdk.XlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookHandler {
	static final String TAG = "FacebookHandler";

	//share mode
	public static final int SHARE_URL	= 0;
	/**
	 * Together with SHARE_URL, these values pick the branch taken in ShareHandle; any other value
	 * shares nothing.
	 */
	public static final int SHARE_IMG	= 1;
	public static final int SHARE_PICK	= 2;


	/**
	 * Messages that ShowShareDialogErr shows when a picked or given file is missing, or when its
	 * MIME type is neither image nor video.
	 */
	public static final String FB_SHARE_ERR_NOTFOUND	= "File not found.";
	public static final String FB_SHARE_ERR_INVALIDFILE	= "File not supported.";

	public Button m_FBLoginBtn;
	public Activity m_MainAC;

	/**
	 * The single instance created by getInstance; it keeps the first Activity it was given.
	 */
	static FacebookHandler m_Inst = null;

	/**
	 * LoginProcess fills these from the SDK's current access token; they stay empty until a login
	 * succeeds.
	 */
	public String m_FBID 	= "";
	public String m_FBToken = "";
	public CallbackManager m_CallbackManager;

	LoginManager m_LoginManager;
	ShareDialog m_ShareDialog;
	ShareHashtag m_ShareHashtag;

	AccessTokenTracker m_AccessTokenTracker;
	ProfileTracker m_ProfileTracker;

	/**
	 * LinkShare sets this when it has to log in first. The login success callback then clears it
	 * and replays the share with the three saved values below, instead of running LoginProcess.
	 * Cancel and error also clear it, so a later ordinary login is not taken for a pending share.
	 */
	private boolean m_bToLinkShare = false;
	private String m_TempUrl = "";
	private String m_TempHashTag = "";
	private String m_TempDescription = "";

	OnEventListener				m_OnEventListener = null;

	public static final String EVENT_FB_LOGIN = "FBLogin";
	public static final String EVENT_FB_INVITE = "FBInviteData";
	public static final String EVENT_FB_SHARE_SUCCESS = "FBShareSuccess";

	/**
	 * Initializes the SDK before anything else uses it, then builds the callback manager that
	 * login, share and game-request dialogs all register on; getInstance caches the result.
	 */
	FacebookHandler(Activity activity)
	{
		FacebookSdk.sdkInitialize(activity);
		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.setAutoLogAppEventsEnabled(true);
		FacebookSdk.setAdvertiserIDCollectionEnabled(true);

		m_MainAC = activity;
		JFBAppEvent.Init(m_MainAC);
		
		m_CallbackManager = CallbackManager.Factory.create();
		m_LoginManager = LoginManager.getInstance();
		m_LoginManager.registerCallback(m_CallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						// This is a login started by LinkShare: the pending share is finished and
						// no login event is reported.
						if(m_bToLinkShare) {
							Log.i(TAG, "skip callback");
							m_bToLinkShare = false;
							LinkShare(m_TempUrl, m_TempHashTag, m_TempDescription);
							return;
						}

						Log.i(TAG, "Login Success");
						// LoginProcess reads the SDK's current token rather than loginResult, so
						// this check only guards against an empty result.
						if(loginResult.getAccessToken() != null) {
							 LoginProcess();
						}else {
							Log.i(TAG, "Login Success! But AccessToken = null!");

						}
					}

					@Override
					public void onCancel() {
						Log.i(TAG, "Login cancel");
						m_bToLinkShare = false;
					}
					@Override
					public void onError(FacebookException e) {
						Log.i(TAG, "Login error: " + e.getLocalizedMessage());
						m_bToLinkShare = false;
					}
				});

		// Both trackers have empty handlers; onDestroy stops them.
		m_AccessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
			}
		};
		m_ProfileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
			}
		};

        // The deferred app link is fetched once per construction and is only logged.
        AppLinkData.fetchDeferredAppLinkData(m_MainAC,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if(appLinkData != null){
							Log.i(TAG, "FB appLinkData: " + appLinkData.toString());
                        }
                    }
                });

		Log.i(TAG, "Facebook Init! Version: " + com.facebook.FacebookSdk.getSdkVersion() + " FAN version: 6.11.0");
		// Logs this app's signing key hashes at every construction.
		CheckKeyHash();
	}

	public interface OnEventListener {
		void 	onEventCall(String strCallType, Object ... args);
	}

	/**
	 * Only one listener is held at a time; a new one replaces the old one, and passing null
	 * removes it.
	 */
	public  void  setOnEventListener(OnEventListener e) {
		if( m_OnEventListener != null)	m_OnEventListener = null;
		m_OnEventListener = e;
	}

	/**
	 * Calls the listener synchronously on the calling thread and passes args as given, for example
	 * EVENT_FB_INVITE with one String.
	 */
	void notifyOnEventListener(final String strCallType, Object ...args) {
		if( m_OnEventListener != null ) {
			m_OnEventListener.onEventCall( strCallType, args);
		}
	}

	/**
	 * Creates the shared handler on first use; later calls ignore their activity argument and
	 * return the first instance.
	 */
	public static FacebookHandler getInstance(Activity activity) {
		if( m_Inst == null)
			m_Inst = new FacebookHandler(activity);
		return m_Inst;
	}

	/**
	 * Must be called from the host Activity's onActivityResult: the callback manager sends results
	 * of the login, share and game-request dialogs to the callbacks registered on it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(m_CallbackManager == null){
			Log.i(TAG, "m_CallbackManager == null");
			return;
		}
		try {
			m_CallbackManager.onActivityResult(requestCode, resultCode, data);
		}catch (Exception e){
			// If dispatch throws, the user sees a dialog and the exception is only logged;
			// processing then goes on to the album-pick check below.
			XlUtil.GetDialog(m_MainAC, "", "Binding success, please try again.").setPositiveButton("ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			}).show();
			Log.i(TAG, e.getLocalizedMessage());
		}

		Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
		// Only a successful return from the picker launched by ShareFromAlbum (request code 6012)
		// leads on to sharing; a cancelled pick is ignored.
		if (resultCode == Activity.RESULT_OK &&
				USHARE_PICK_RESULT_CODE == requestCode) {
			ShareFromAlbumResult(data.getData());
		}
	}

	/**
	 * Stops both trackers; call this from the host Activity's onDestroy.
	 */
	public void onDestroy() {
		if (null != m_AccessTokenTracker) {
			m_AccessTokenTracker.stopTracking();
		}
		if (null != m_ProfileTracker) {
			m_ProfileTracker.stopTracking();
		}
	}

	/**
	 * Copies the current token and user id into m_FBToken and m_FBID, then fires EVENT_FB_LOGIN
	 * with no arguments; does nothing when no token is present.
	 */
	public void LoginProcess(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null){
			Log.i(TAG, "LoginProcess() accesstoken = null");
			return;
		}
		m_FBToken = accessToken.getToken();
		m_FBID = accessToken.getUserId();
		Log.i(TAG, "access token received.");
		Log.i(TAG, "user id:" + m_FBID);

		notifyOnEventListener(EVENT_FB_LOGIN);
	}

	@SuppressWarnings("unused")
	public void Login() {
		// When a token is already present, the login UI is skipped and the stored token is
		// reported at once.
		if (isLogin()) {
			Log.i(TAG, "FB Login!");
			LoginProcess();
		} else {
			List<String> permissionArray = Arrays.asList("public_profile");
			// An app can replace the default permission list with a string-array resource named
			// x_fb_permission_array; getIdentifier returns 0 when that resource is absent, which
			// keeps public_profile.
			int id = m_MainAC.getResources().getIdentifier("x_fb_permission_array", "array", m_MainAC.getPackageName());
			if( id != 0) {
				String[] cusPermissionArray = m_MainAC.getResources().getStringArray(id);
				permissionArray = Arrays.asList(cusPermissionArray);
			}
			// The result arrives later through the login callback registered in the constructor,
			// which calls LoginProcess.
			m_LoginManager.logIn(m_MainAC, permissionArray);
			Log.i(TAG, "FB logInWithReadPermissions! "+ permissionArray.size());
		}

	}

	@SuppressWarnings("unused")
	public void LogOut() {
		Log.i(TAG, "FB Logout!");
		if(m_LoginManager != null)
			m_LoginManager.logOut();
	}

	/**
	 * True whenever the SDK holds a current access token.
	 */
	public boolean isLogin()
	{
		return AccessToken.getCurrentAccessToken() != null;
	}

	@SuppressWarnings("unused")
	public void GetPersionData()
	{
		if (AccessToken.getCurrentAccessToken() == null)
			return;
		// Sends an asynchronous Graph "me" request for id, name and link; the response is only
		// logged.
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@SuppressWarnings("unused")
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						if (object == null)
							return;
						Log.i(TAG,object.optString("name"));
						Log.i(TAG,object.optString("link"));
						Log.i(TAG,object.optString("id"));
					}
				});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link");
		request.setParameters(parameters);
		request.executeAsync();
	}

	@SuppressWarnings("unused")
	public void AppInvitesRequest(String title, String message)
	{
		// Builds a new dialog and callback on each call. On success the recipient ids are joined
		// with a colon after each one, e.g. ids 11 and 22 give "11:22:", and sent as
		// EVENT_FB_INVITE.
		GameRequestDialog requestDialog = new GameRequestDialog (m_MainAC);
		requestDialog.registerCallback(m_CallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				Log.i(TAG,"AppInvitesRequest - onSuccess!");

				String fbid = "";
				for (String str : result.getRequestRecipients()) {
					fbid += str;
					fbid += ":";
				}
				Log.i(TAG, "fbid=" + fbid);
				notifyOnEventListener(EVENT_FB_INVITE, fbid);
			}

			@Override
			public void onCancel() {
				Log.i(TAG,"AppInvitesRequest - onCancel!");
			}

			@Override
			public void onError(FacebookException error) {
				Log.i(TAG,"AppInvitesRequest - onError: " + error.getLocalizedMessage());
			}
		});

		GameRequestContent content = new GameRequestContent.Builder()
				.setTitle(title)
				.setMessage(message)
				.build();

		requestDialog.show(content);
	}

	@SuppressWarnings("unused")
	public void ShareHandle(int shareMode, String imgPath, String url, String hashTag, String description)
	{
		// Always adds a "#" prefix, e.g. "fun" becomes "#fun", so callers pass the tag without
		// one.
		hashTag = "#" + hashTag;
		switch (shareMode) {
			case SHARE_IMG :
				ImgShare(imgPath, hashTag);
				break;
			case SHARE_URL :
				LinkShare(url, hashTag, description);
				break;
			// SHARE_PICK only launches the picker; the actual share happens later in
			// ShareFromAlbumResult.
			case SHARE_PICK:
				ShareFromAlbum(hashTag);
			default:
				break;
		}
	}

	@SuppressWarnings("unused")
	private void newShareDialog(){
		m_ShareDialog = new ShareDialog(m_MainAC);
		m_ShareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.i(TAG,"ShareDialog onSuccess. PostID: " + result.getPostId());

				if(result.getPostId()==null) {
					notifyOnEventListener(EVENT_FB_SHARE_SUCCESS, "");
				}else {
					notifyOnEventListener(EVENT_FB_SHARE_SUCCESS, result.getPostId());
				}
			}

			@Override
			public void onCancel() {
				Log.i(TAG,"ShareDialog onCancel.");
			}

			@SuppressWarnings("unused")
			@Override
			public void onError(FacebookException error) {
				Log.i(TAG,"ShareDialog onError: " + error.getLocalizedMessage());
			}
		});
	}

	public void LinkShare(String strUrl, String hashTag, String description)
	{
		// Not logged in: the share is saved, a login with public_profile only is started, and the
		// login success callback calls this method again; on cancel or error the share is dropped.
		if(!isLogin()) {
			//do login first
			Log.i(TAG, "do login first.");
			m_bToLinkShare = true;
			m_TempUrl = strUrl;
			m_TempHashTag = hashTag;
			m_TempDescription = description;

			List<String> permissionArray = Arrays.asList("public_profile");
			m_LoginManager.logIn(m_MainAC, permissionArray);
			return;
		}
		if(m_ShareDialog == null) {
			newShareDialog();
		}
		// When no share dialog can be shown, an install message appears only if the app defines
		// the string resource x_fb_install_app_msg; otherwise nothing happens.
		if(ShareDialog.canShow(ShareLinkContent.class)) {
			m_ShareHashtag = new ShareHashtag.Builder()
					.setHashtag(hashTag)
					.build();
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(strUrl))
					.setQuote(description)
					.setShareHashtag(m_ShareHashtag)
					.build();
			m_ShareDialog.show(content, ShareDialog.Mode.FEED);
		} else {
			int id = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_fb_install_app_msg");
			if(id != 0)
				ShowShareDialogErr(m_MainAC.getResources().getString(id));
		}
	}

	@SuppressWarnings("unused")
	public void ImgShare(String data, String hashTag) {
		if(m_ShareDialog == null) {
			newShareDialog();
		}
		if(ShareDialog.canShow(SharePhotoContent.class)) {
			Log.i(TAG,"ImgShare." + data);
			InputStream inputStream = null;
			Bitmap bitmap = null;
			// Decodes the whole file into an in-memory Bitmap. A missing file shows
			// FB_SHARE_ERR_NOTFOUND and returns, while an IOException is only printed and the
			// share goes on.
			File file = new File(data);
			try {
				inputStream = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (FileNotFoundException e1) {
				Log.i(TAG,"ImgShare file not found. path:" + data);
				ShowShareDialogErr(FB_SHARE_ERR_NOTFOUND);
				e1.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}

			SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(bitmap)
					.build();

			m_ShareHashtag = new ShareHashtag.Builder()
					.setHashtag(hashTag)
					.build();
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.setShareHashtag(m_ShareHashtag)
					.build();

			m_ShareDialog.show(content);
		} else {
			int id = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_fb_install_app_msg");
			if(id != 0)
				ShowShareDialogErr(m_MainAC.getResources().getString(id));
		}
	}

	@SuppressWarnings("unused")
	public void VideoShare(String data, String hashTag) {
		if(m_ShareDialog == null) {
			newShareDialog();
		}
		if (ShareDialog.canShow(ShareVideoContent.class)) {
			Log.i(TAG,"VideoShare . path:" + data);
			try {
				// Uri.fromFile does not open the file; only a NullPointerException while building
				// or showing the content is reported as FB_SHARE_ERR_NOTFOUND.
				File fl = new File(data);
				Uri uri = Uri.fromFile(fl);
				ShareVideo shareVideo = new ShareVideo.Builder()
						.setLocalUrl(uri)
						.build();

				m_ShareHashtag = new ShareHashtag.Builder()
						.setHashtag(hashTag)
						.build();
				ShareVideoContent videoContent = new ShareVideoContent.Builder()
						.setVideo(shareVideo)
						.setShareHashtag(m_ShareHashtag)
						.build();

				m_ShareDialog.show(videoContent);
			}catch (NullPointerException e1){
				Log.i(TAG, "VideoShare file not found. path:" + data);
				ShowShareDialogErr(FB_SHARE_ERR_NOTFOUND);
				e1.printStackTrace();
			}
		} else {
			int id = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_fb_install_app_msg");
			if(id != 0)
				ShowShareDialogErr(m_MainAC.getResources().getString(id));
		}
	}

	/**
	 * onActivityResult matches this request code to send the picker result to
	 * ShareFromAlbumResult.
	 */
	private static final int USHARE_PICK_RESULT_CODE = 6012;
	public void ShareFromAlbum(String hashTag){
		Intent intent = new Intent(Intent.ACTION_PICK);
		// From API 20 on, the picker accepts images and videos through EXTRA_MIME_TYPES; older
		// versions offer videos only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			intent.setType("*/*");
			String[] mimeTypes = {"image/*", "video/*"};
			intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
		} else {
			intent.setType("video/*");
		}
		List<ResolveInfo> infoList = m_MainAC.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Launches only if some activity can handle the pick, and otherwise returns silently. The
		// hashtag is kept in m_ShareHashtag for ShareFromAlbumResult, so any other share started
		// before the pick returns replaces it.
		if ( infoList.size() > 0) {
			m_ShareHashtag = new ShareHashtag.Builder()
					.setHashtag(hashTag)
					.build();
			m_MainAC.startActivityForResult(intent, USHARE_PICK_RESULT_CODE);
		}
	}

	public void ShareFromAlbumResult(Uri selectedFile) {
		if(selectedFile == null) {
			Log.i(TAG, "selectedFile is null");
			ShowShareDialogErr(FB_SHARE_ERR_NOTFOUND);
			return;
		}
		if(m_ShareDialog == null) {
			newShareDialog();
		}

		String fileType = null;
		String ext = MimeTypeMap.getFileExtensionFromUrl(selectedFile.toString());
		if (ext != null)
			fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Log.i(TAG, "selectedFile type: " + fileType);
		if(fileType == null) {
			ContentResolver cr = m_MainAC.getContentResolver();
			fileType = cr.getType(selectedFile);
		}
		if(fileType == null) {
			Log.i(TAG, "File invalid. Path: " + selectedFile.toString());
			ShowShareDialogErr(FB_SHARE_ERR_INVALIDFILE);
			return;
		}

		// Only the MIME prefix decides: "image/png" is shared as a photo, "video/mp4" as a video,
		// and anything else shows FB_SHARE_ERR_INVALIDFILE.
		if(fileType.startsWith("image")) {
			if(ShareDialog.canShow(SharePhotoContent.class)) {
				SharePhoto photo = new SharePhoto.Builder()
						.setImageUrl(selectedFile)
						.build();
				SharePhotoContent content = new SharePhotoContent.Builder()
						.addPhoto(photo)
						.setShareHashtag(m_ShareHashtag)
						.build();
				m_ShareDialog.show(content);
			} else {
				int id = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_fb_install_app_msg");
				if(id != 0)
					ShowShareDialogErr(m_MainAC.getResources().getString(id));
			}
		}else if(fileType.startsWith("video")) {
			if (ShareDialog.canShow(ShareVideoContent.class)) {
				ShareVideo video = new ShareVideo.Builder()
						.setLocalUrl(selectedFile)
						.build();

				ShareVideoContent videoContent = new ShareVideoContent.Builder()
						.setVideo(video)
						.setShareHashtag(m_ShareHashtag)
						.build();

				m_ShareDialog.show(videoContent);
			} else {
				int id = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_fb_install_app_msg");
				if(id != 0)
					ShowShareDialogErr(m_MainAC.getResources().getString(id));
			}
		} else {
			Log.i(TAG, "File invalid. Path: " + selectedFile.toString());
			ShowShareDialogErr(FB_SHARE_ERR_INVALIDFILE);
		}
	}

	/**
	 * Posts the dialog to the UI thread, so it may be called from any thread.
	 */
	private void ShowShareDialogErr(final String _msg)
	{
		m_MainAC.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XlUtil.GetDialog(m_MainAC, "", _msg)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						}).show();
			}});
	}

	public static final int RESULT_LOAD_IMG = 0;

	@SuppressWarnings("deprecation")
	public void CheckKeyHash(){
		PackageInfo info;
		try {
			info = m_MainAC.getPackageManager().getPackageInfo(m_MainAC.getPackageName(),  PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.i(TAG, "KeyHash: " + keyHash);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.i(TAG, "KeyHash NameNotFoundException:" + e1.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.i(TAG, "KeyHash NoSuchAlgorithmException: " + e.getLocalizedMessage());
		}
	}
}
