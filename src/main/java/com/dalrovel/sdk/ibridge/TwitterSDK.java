/*
 * Wraps the Twitter Android SDK for one host activity, covering login, logout, session injection,
 * email request and tweet sharing with an optional image or video upload. getInstance builds one
 * shared instance. Its constructor reads the key and secret from string resources, stores the
 * activity, initializes Twitter and creates the auth client. Most entry points return early while
 * the stored activity is null. Results come back through the registered OnEventListener or through
 * onActivityResult, which the host must forward so that login and the album picker can finish.
 * Sharing uploads a local file through the media service and then passes the media id to Tweedle's
 * createTweet, or calls createTweet with an empty media id when there is nothing to upload.
 */
package com.dalrovel.sdk.ibridge;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.kotlinUtil;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class TwitterSDK {

    // 1.宣告自定義的錯誤類型
    public static final String TWITTER_SHARE_ERR_NOTFOUND = "File not found.";
    public static final String TWITTER_SHARE_ERR_INVALIDFILE = "File not supported.";

    /**
     * The args carry the event data, such as the token and secret after a login success.
     */
    public interface OnEventListener {
        void onEventCall(String eventName, Object... args);
    }

    OnEventListener m_OnEventListener = null;

    /**
     * Only one listener is held, and a new one replaces the previous one.
     */
    public void setOnEventListener(OnEventListener onEventListener) {
        if (m_OnEventListener != null) {
            m_OnEventListener = null;
        }
        m_OnEventListener = onEventListener;
    }

    /**
     * Does nothing while no listener is registered, so events fired before registration are
     * dropped.
     */
    public void notifyOnEventListener(String eventName, Object... args) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(eventName, args);
        }
    }

    // Create Singleton
    TwitterSDK(Activity activity) {
        // When this check returns, m_MainAC stays null, so every method that tests it does
        // nothing.
        String twitter_key = XlUtil.GetStringResourceByName(activity, "twitter_key");
        String twitter_secret = XlUtil.GetStringResourceByName(activity, "twitter_secret");
        Log.i(TAG, String.format("twitter_key: %s", twitter_key));
        if (twitter_key == "" || twitter_secret == "") {
            Log.i(TAG, "TwitterSDK Not Init");
            return;
        }

        // Stored in a static field so that the static SetSession and OnUploadFailed can reach the
        // activity.
        m_MainAC = activity;

        TwitterConfig config = new TwitterConfig.Builder(activity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(twitter_key, twitter_secret))
                .debug(true)
                .build();
        // Initialization comes before the auth client and TwitterCore below, because both rely on
        // the configured SDK.
        Twitter.initialize(config);

        m_TwitterAuthClient = new TwitterAuthClient();

        m_TwitterCore = TwitterCore.getInstance();
        Log.i(TAG, String.format("TwitterSDK Init Success! version:%s", m_TwitterCore.getVersion()));
    }

    /**
     * Tweet text saved by ShareFromAlbum and read back in ShareFromAlbumResult, because the picker
     * result carries only the chosen file.
     */
    String m_Content;

    public static final String EVENT_TWITTER_LOGIN_SUCCESS = "TwitterLoginSuccess";
    public static final String EVENT_TWITTER_LOGIN_FAIL = "TwitterLoginFail";
    public static final String EVENT_TWITTER_SHARE_SUCCESS = "TwitterShareSuccess";

    static TwitterCore m_TwitterCore = null;
    static TwitterSDK m_Inst = null;
    private static Activity m_MainAC = null;

    static final String TAG = "TwitterSDK";

    /**
     * The activity passed on the first call is the one kept, and the arguments of later calls are
     * ignored.
     */
    public static TwitterSDK getInstance(Activity activity) {
        if (m_Inst == null) {
            m_Inst = new TwitterSDK(activity);
        }
        return m_Inst;
    }

    /**
     * Null when the constructor returned early. Login, RequestEmail and the 401 re-authorize in
     * ShareV2 then skip their work.
     */
    TwitterAuthClient m_TwitterAuthClient = null;

    public String m_Token = "";
    public String m_Secret = "";

    /**
     * The host activity must forward its results here. The auth client consumes its own login
     * result, and PICK results from ShareFromAlbum go on to ShareFromAlbumResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == m_MainAC)
            return;
        if (m_TwitterAuthClient != null) {
            m_TwitterAuthClient.onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
        }

        // Only a successful pick with request code PICK (6013) is handled, so a cancelled pick is
        // ignored.
        if (PICK == requestCode && Activity.RESULT_OK == resultCode) {
            Uri selectedFile = data.getData();
            ShareFromAlbumResult(selectedFile);
        }
    }

    public void LoginV2() {
        if (m_MainAC == null)
            return;
        Tweedle.Companion.auth2(m_MainAC, 0);
    }

    /**
     * The authorize flow finishes asynchronously, after onActivityResult has handed the login
     * result to the auth client.
     */
    public void Login() {
        if (m_MainAC == null)
            return;
        if (m_TwitterAuthClient != null) {
            m_TwitterAuthClient.authorize(m_MainAC, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterSession twitterSession = result.data;
                    Log.d(TAG, "twitter id: " + twitterSession.getId());
                    Log.d(TAG, "twitter userid: " + twitterSession.getUserId());
                    Log.d(TAG, "twitter username: " + twitterSession.getUserName());

                    TwitterAuthToken authToken = twitterSession.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    Log.d(TAG, "logIn success!");

                    // Listeners receive the OAuth token and secret as the two args of
                    // EVENT_TWITTER_LOGIN_SUCCESS.
                    notifyOnEventListener(EVENT_TWITTER_LOGIN_SUCCESS, token, secret);
                }

                @Override
                public void failure(TwitterException e) {
                    String msg = e.getMessage();
                    Log.d(TAG, "logIn failure: " + msg);
                    // Shows the error together with advice to install and log into the X app, then
                    // sends the fail event with no args.
                    XlUtil.GetDialog(m_MainAC, msg, "Please install and login X(Twitter) app, then try again!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    notifyOnEventListener(EVENT_TWITTER_LOGIN_FAIL);
                }
            });
        }
    }

    /**
     * Clears only the SDK's active session, and no event is sent to the listener.
     */
    public void Logout() {
        if (null == m_MainAC)
            return;
        if (m_TwitterCore != null) {
            m_TwitterCore.getSessionManager().clearActiveSession();
            Log.d(TAG, "Twitter logout!");
        }
    }

    /**
     * Restores a session from stored credentials, so that IsLogin and the share paths see an
     * active session without a new login. It does nothing before initialization.
     */
    public static void SetSession(String token, String secret, long userId, String userName) {
        if (null == m_MainAC)
            return;

        if (m_TwitterCore != null) {
            TwitterAuthToken twitterAuthToken = new TwitterAuthToken(token, secret);
            TwitterSession session = new TwitterSession(twitterAuthToken, userId, userName);
            m_TwitterCore.getSessionManager().setActiveSession(session);
        }
    }

    /**
     * True only after initialization and while the session manager holds an active session,
     * whether it came from Login or from SetSession.
     */
    public boolean IsLogin() {
        if (m_MainAC == null)
            return false;
        return (m_TwitterCore != null
                && m_TwitterCore.getSessionManager().getActiveSession() != null);
    }

    /**
     * The email result is only logged, and no event reaches the listener.
     */
    public void RequestEmail() {
        if (null == m_MainAC)
            return;

        if (m_TwitterAuthClient != null) {
            TwitterSession twitterSession = m_TwitterCore.getSessionManager().getActiveSession();

            m_TwitterAuthClient.requestEmail(twitterSession, new com.twitter.sdk.android.core.Callback<String>() {
                @Override
                public void success(Result<String> result) {
                    Log.d(TAG, "RequestEmail success: " + result);
                }

                @Override
                public void failure(TwitterException e) {
                    Log.d(TAG, "RequestEmail failure: " + e);
                }
            });
        }
    }

    /**
     * SHARE_PICK in Share opens the album picker, and any other value shares filePath directly.
     * Inside ShareV2, SHARE_PICK instead marks the upload as video.
     */
    public static final int SHARE_URL_IMG = 0;
    public static final int SHARE_PICK = 1;

    public void Share(int shareType, String kText, String kLinkUrl, String filePath)
    {
        if (m_MainAC == null)
            return;
        switch (shareType) {
            case SHARE_PICK: {
                // Without the media permission, only the permission request is made and the share
                // is not resumed here after a grant, so Share has to be called again.
                if (XlUtil.check_permission(m_MainAC, Manifest.permission.READ_MEDIA_IMAGES)) {
                    ShareFromAlbum(kText, kLinkUrl);
                } else {
                    // request it
                    String[] permissions = {
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO};
                    XlUtil.request_permission(m_MainAC, permissions);
                }
            }
                break;
            default: {
                // Passes SHARE_URL_IMG, so a direct share is uploaded with an image media type.
                ShareV2(SHARE_URL_IMG, kText, kLinkUrl, filePath);
            }
                break;
        }
    }

    /**
     * Opens the SDK composer with the active session, and puts the text and the link on separate
     * lines.
     */
    public void ShareLink(String kText, String kLinkUrl) {
        if (m_MainAC == null)
            return;
        TwitterSession twitterSession = m_TwitterCore.getSessionManager().getActiveSession();

        ComposerActivity.Builder builder = new ComposerActivity.Builder(m_MainAC)
                .session(twitterSession)
                .text(kText + "\n" + kLinkUrl);

        Intent intent = builder.createIntent();
        m_MainAC.startActivity(intent);
    }

    /**
     * A missing file is only logged, and the composer still opens with just the text and link.
     */
    public void ImgShare(String kText, String kLinkUrl, String filePath) {
        if (m_MainAC == null)
            return;
        TwitterSession twitterSession = m_TwitterCore.getSessionManager().getActiveSession();

        ComposerActivity.Builder builder = new ComposerActivity.Builder(m_MainAC)
                .session(twitterSession);

        builder.text(kText + "\n" + kLinkUrl);
        Log.d(TAG, "ShareLink image path: " + filePath);
        File imgFile = new File(filePath);
        if (!imgFile.exists()) {
            Log.d(TAG, "ImgShare file not found. path: " + filePath);
        } else {
            try {
                Uri imgUri = Uri.fromFile(imgFile);
                builder.image(imgUri);
                Log.d(TAG, "ShareLink image uri: " + imgUri);
            } catch (NullPointerException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }

        Intent intent = builder.createIntent();
        m_MainAC.startActivity(intent);
    }

    public Button m_TwitterButton;

    /**
     * Set while a media upload is in flight, so further ShareV2 calls that carry a file are
     * ignored until the upload callback clears it.
     */
    boolean bIsTweetingFlag = false;

    void ShareV2(int shareType, String _kText, String _kLinkUrl, String filePath)
    {
        TwitterSession twitterSession = m_TwitterCore.getSessionManager().getActiveSession();
        TwitterAuthToken authToken = null;
        if (twitterSession != null)
            authToken = twitterSession.getAuthToken();
        // With no file path or no authorized session there is nothing to upload, so createTweet
        // runs at once with an empty media id. The PKCE state is appended to the link after a
        // space, so link "L" and state "S" give "L S".
        if (filePath == null || filePath.isEmpty() || (twitterSession == null || authToken == null)) {
            Tweedle.Companion.createTweet(m_MainAC, _kText, _kLinkUrl + " " + TwitterAPIUtil.Companion.getPKCEState(),
                    "");
            return;
        }

        // Checked after the fallback above, so tweets without media are not blocked by an upload
        // in progress.
        if (bIsTweetingFlag)
            return;

        Log.d(TAG, "uploadMedia file path: " + filePath);
        File imgFile = new File(filePath);
        // A missing file shows a dialog and returns before the flag is set, so later shares are
        // not blocked.
        if (!imgFile.exists()) {

            String errMsg = String.format("image file not found! path: %s", filePath);
            Log.e(TAG, errMsg);
            XlUtil.showMsgDialog(m_MainAC, errMsg);
            return;
        }
        MediaService mediaService = TwitterCore.getInstance().getApiClient(twitterSession).getMediaService();
        // The media type defaults to image, and SHARE_PICK, which ShareFromAlbumResult passes for
        // picked videos, switches it to video.
        MediaType mediaType = MediaType.parse("image/*");
        if (shareType == SHARE_PICK)
            mediaType = MediaType.parse("video/*");

        Log.d(TAG, "uploadMedia mediaType: " + mediaType.toString());

        RequestBody reqBody = RequestBody.create(mediaType, imgFile);

        // Only the file body is sent, and the other two upload parts are null.
        Call<Media> call = mediaService.upload(reqBody, null, null);

        // Set just before enqueue, so the flag covers the whole asynchronous upload.
        bIsTweetingFlag = true;

        call.enqueue(new com.twitter.sdk.android.core.Callback<Media>() {
            @Override
            public void success(Result<Media> result) {
                if (result != null && result.data != null) {
                    Media media = result.data;
                    // The media id goes to createTweet along with the text and link. Unlike the
                    // fallback path, no PKCE state is appended.
                    String mediaId = media.mediaIdString;
                    Log.d(TAG, "媒體上傳成功，Media ID: " + mediaId);

                    // 使用這個 Media ID 發推文
                    Tweedle.Companion.createTweet(m_MainAC, _kText, _kLinkUrl, mediaId);

                    bIsTweetingFlag = false;
                }
            }

            @Override
            public void failure(TwitterException e) {
                bIsTweetingFlag = false;

                e.printStackTrace();
                Log.i(TAG, "媒體上傳失敗: " + e.getMessage());
                // A message containing "401" starts a fresh authorize. The new session is only
                // logged, and the tweet is not retried.
                if (e.getMessage().contains("401")) {
                    // invalid_token: authorize again
                    if (m_TwitterAuthClient != null) {
                        m_TwitterAuthClient.authorize(m_MainAC, new Callback<TwitterSession>() {
                            @Override
                            public void success(Result<TwitterSession> result) {
                                TwitterSession twitterSession = result.data;

                                Log.d(TAG, "logIn success!");

                                Log.d(TAG, "twitter id: " + twitterSession.getId());
                                Log.d(TAG, "twitter userid: " + twitterSession.getUserId());
                                Log.d(TAG, "twitter username: " + twitterSession.getUserName());
                            }

                            @Override
                            public void failure(TwitterException e) {
                                String msg = e.getMessage();
                                Log.d(TAG, "logIn failure: " + msg);
                            }
                        });
                    }
                } else {
                    // Any other upload failure falls back to createTweet without media and with
                    // the PKCE state appended, the same as the no-session path.
                    Tweedle.Companion.createTweet(m_MainAC, _kText,
                            _kLinkUrl + " " + TwitterAPIUtil.Companion.getPKCEState(), "");
                }
            }
        });

    }

    /**
     * Request code that onActivityResult matches to recognize album picks.
     */
    static final int PICK = 6013;

    public void ShareFromAlbum(String kText, String kLinkUrl)
    {
        m_Content = kText + "\n" + kLinkUrl;
        Intent it = new Intent(Intent.ACTION_PICK);
        // From API 20 (KITKAT_WATCH) on, the picker accepts any type narrowed to images and videos
        // by EXTRA_MIME_TYPES. Earlier versions offer videos only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            it.setType("*/*");
            it.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*"});
        } else
            it.setType("video/*");

        // The picker starts only if some activity can handle the intent. Otherwise nothing happens
        // and no event is sent.
        List<ResolveInfo> list = m_MainAC.getPackageManager().queryIntentActivities(it,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() > 0) {
            m_MainAC.startActivityForResult(it, PICK);
        }
    }

    private void ShareFromAlbumResult(Uri selectedFile) {
        if (selectedFile == null) {
            Log.d(TAG, "selectedFile is null");
            XlUtil.showMsgDialog(m_MainAC, TWITTER_SHARE_ERR_NOTFOUND);
            return;
        }
        // The MIME type comes from the URI's extension first. Content URIs without an extension
        // fall back to the content resolver.
        String extension = MimeTypeMap.getFileExtensionFromUrl(selectedFile.toString());
        String type = null;
        if (extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Log.d(TAG, "selectedFile type: " + type);
        if (type == null) {
            type = m_MainAC.getContentResolver().getType(selectedFile);
        }

        if (type == null) {
            Log.d(TAG, "File invalid. Path: " + selectedFile.toString());
            XlUtil.showMsgDialog(m_MainAC, TWITTER_SHARE_ERR_INVALIDFILE);
            return;
        } else if (type.startsWith("image")) {
            String filePath = kotlinUtil.Companion.uriToFilePath(m_MainAC, selectedFile);

            ShareV2(SHARE_URL_IMG, m_Content, "", filePath);

        } else if (type.startsWith("video")) {

            String filePath = kotlinUtil.Companion.uriToFilePath(m_MainAC, selectedFile);

            ShareV2(SHARE_PICK, m_Content, "", filePath);
        }
    }

    /**
     * Called from TwitterReceiver when the composer broadcasts an upload failure. It shows a
     * dialog whose button only closes it.
     */
    static void OnUploadFailed() {
        XlUtil.GetDialog(m_MainAC, "", "Tweet upload Failed.")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
