/*
 * Tests the SDK's permission prompts and its album save and pick, all in one sequence on a single
 * started game Activity. For each permission job the SDK first shows its own explanation dialog.
 * The test presses that dialog's positive button, reads the system request the Activity recorded,
 * and answers it through onRequestPermissionsResult. Results come back to the game as
 * OtherEventsCB lines. Photos go through Robolectric's content resolver: the save writes into a
 * stream registered at SAVED, and the pick later reads the same picture from an input stream
 * registered at that URI. The last step checks that a request goes through whichever Activity is
 * passed to XlPermissionCheck.getInstance.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Runtime permissions and photos of the started SDK. The permission prompts are answered through
 * the game's Activity (onRequestPermissionsResult), the album pick through its onActivityResult.
 * JXLSDKMgr.Init runs once per JVM, so the jobs run in sequence in one test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the album save reads the picture's type as the platform decodes it
public class PermissionPhotoJobTest {
	// Robolectric's media store answers the first insert with <uri>/1; its files are streams the test registers.
	private static final Uri SAVED = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
	/**
	 * One slot that GameHost.start fills with the stub server it starts.
	 */
	private final XlStubServer[] m_Server = new XlStubServer[1];
	private GameActivity m_Activity;

	@After
	public void tearDown() {
		// The slot stays null if the test stopped before GameHost.start filled it.
		if (m_Server[0] != null) m_Server[0].stop();
	}

	@Test
	public void permissionAndPhotoJobs() throws Exception {
		// The jobs run in this order; pickPicture reuses the URI that savePicture wrote to.
		m_Activity = GameHost.start(m_Server).get();
		permissionStartup();
		permissionRequest();
		savePicture();
		pickPicture();
		permissionRequestThroughANewActivity();
	}

	/** The game's Activity was recreated: the permission check asks through the Activity it is given now. */
	private void permissionRequestThroughANewActivity() {
		// A separate, fully set-up Activity that stands for the game's recreated one.
		Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
		XlPermissionCheck.getInstance(recreated).RequestPermission(Manifest.permission.RECORD_AUDIO);
		// Pressing the positive button on the explanation dialog is what lets the system request
		// go out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHost.waitFor(() -> true);
		// The request is recorded on the new Activity, not on m_Activity.
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
				shadowOf(recreated).getLastRequestedPermission().requestedPermissions);
	}

	/** The settings' list (POST_NOTIFICATIONS): explained, asked, granted. */
	private void permissionStartup() {
		GameActivity.m_Calls.clear();
		JXLSDKMgr.PermissionStartup();
		AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
		// The explanation is looked up by resource name, so the test does not depend on the
		// wording.
		assertEquals(string("x_permission_notifications_request"), message(explain));
		explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The notification permission is answered under the startup request code.
		answer(XlPermissionCheck.PERMISSION_STARTUP, Manifest.permission.POST_NOTIFICATIONS, true);
		// The 1 marks a granted answer, as the test passes grant true.
		assertEquals("OtherEventsCB[XLSDK_PERMISSION_STARTUP, 1]", GameHost.call("OtherEventsCB"));
	}

	/**
	 * Denied with a rationale: Allow asks again at once (no second explanation) and a grant ends it.
	 * Denied for good: Settings opens the app's settings and the request ends denied.
	 */
	private void permissionRequest() {
		GameActivity.m_Calls.clear();
		JXLSDKMgr.PermissionRequest(Manifest.permission.CAMERA);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Set before the denial so the SDK sees that a rationale should be shown, which leads to
		// the notice1 dialog rather than the settings route.
		shadowOf(m_Activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		answer(XlPermissionCheck.PERMISSION_REQUEST, Manifest.permission.CAMERA, false);
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("x_permission_camera_notice1"), message(rationale));
		// Allow on the rationale asks the system again directly; answer() below checks that the
		// same request code and permission are asked.
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		answer(XlPermissionCheck.PERMISSION_REQUEST, Manifest.permission.CAMERA, true);
		// The result names the permission and its outcome, 1 for granted.
		assertEquals("OtherEventsCB[XLSDK_PERMISSION_REQUEST, android.permission.CAMERA:1]", GameHost.call("OtherEventsCB"));

		GameActivity.m_Calls.clear();
		// No rationale is set for RECORD_AUDIO, so a denial is treated as final and the notice2
		// dialog appears.
		JXLSDKMgr.PermissionRequest(Manifest.permission.RECORD_AUDIO);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		answer(XlPermissionCheck.PERMISSION_REQUEST, Manifest.permission.RECORD_AUDIO, false);
		AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("x_permission_microphone_notice2"), message(denied));
		// Cleared so the next started Activity read below can only be the one the Settings button
		// opens.
		shadowOf(m_Activity).clearNextStartedActivities();
		denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHost.waitFor(() -> true);
		Intent settings = shadowOf(m_Activity).getNextStartedActivity();
		// The settings screen opened is the app's own details page, addressed by a "package:" URI.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + m_Activity.getPackageName(), settings.getDataString());
		// The request ends with 0 after Settings is pressed.
		assertEquals("OtherEventsCB[XLSDK_PERMISSION_REQUEST, android.permission.RECORD_AUDIO:0]", GameHost.call("OtherEventsCB"));
	}

	/** The system prompt asked for this one permission; the user's answer comes back as the system gives it. */
	private void answer(int requestCode, String permission, boolean grant) {
		GameHost.waitFor(() -> true);
		// Reads the last request the Activity recorded, which must be for exactly this one
		// permission under this code.
		ShadowActivity.PermissionsRequest asked = shadowOf(m_Activity).getLastRequestedPermission();
		assertEquals(requestCode, asked.requestCode);
		assertArrayEquals(new String[] {permission}, asked.requestedPermissions);
		// The grant is recorded on the application before the result is delivered, so later
		// permission checks also see it.
		if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		m_Activity.onRequestPermissionsResult(requestCode, asked.requestedPermissions,
				new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		GameHost.waitFor(() -> true);
	}

	/** A PNG lands in the album's Pictures as a PNG; bytes that are no picture are not saved. */
	private void savePicture() throws Exception {
		byte[] png = png();
		ShadowContentResolver resolver = shadowOf(m_Activity.getContentResolver());
		ByteArrayOutputStream album = new ByteArrayOutputStream();
		// Robolectric answers the first insert with SAVED, so the bytes the SDK writes land in
		// album.
		resolver.registerOutputStream(SAVED, album);
		GameActivity.m_Calls.clear();
		JXLSDKMgr.savePictureToAlbum(png, png.length);
		assertTrue(GameHost.waitFor(() -> GameHost.call("OtherEventsCB") != null));
		assertEquals("OtherEventsCB[XLSDK_PHOTO_SAVE, 1]", GameHost.call("OtherEventsCB"));
		// The first insert statement is the album entry the save just made.
		ContentValues entry = resolver.getInsertStatements().get(0).getContentValues();
		assertEquals("image/png", entry.getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertTrue(entry.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".png"));
		// The saved bytes must equal the original PNG byte for byte, with no re-encoding.
		assertArrayEquals(png, album.toByteArray());

		GameActivity.m_Calls.clear();
		// Ten bytes of text that are not an image; the job reports 0 and the game still gets its
		// callback.
		JXLSDKMgr.savePictureToAlbum("no picture".getBytes(), 10);
		assertTrue(GameHost.waitFor(() -> GameHost.call("OtherEventsCB") != null));
		assertEquals("OtherEventsCB[XLSDK_PHOTO_SAVE, 0]", GameHost.call("OtherEventsCB"));
	}

	/** Picking the saved picture (request 6017) gives the path of a readable copy; a cancelled pick gives "". */
	private void pickPicture() throws Exception {
		byte[] png = png();
		Uri picked = SAVED;
		// The pick is answered with SAVED, so reading that URI yields the PNG.
		shadowOf(m_Activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
		shadowOf(m_Activity).clearNextStartedActivities();
		GameActivity.m_Calls.clear();
		// GetQueryData with 2 starts the album pick.
		JXLSDKMgr.GetQueryData(2, "");
		GameHost.waitFor(() -> true);
		ShadowActivity.IntentForResult pick = shadowOf(m_Activity).getNextStartedActivityForResult();
		assertEquals(6017, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Delivers the chosen URI to the Activity as the pick result, which the SDK handles
		// through onActivityResult.
		shadowOf(m_Activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(GameHost.waitFor(() -> GameHost.call("OtherEventsCB") != null));
		String line = GameHost.call("OtherEventsCB");
		assertTrue(line, line.startsWith("OtherEventsCB[XLSDK_PHOTO_PATH, /") && line.endsWith(".png]"));
		// The path sits between the fixed prefix and the closing bracket; for example
		// "OtherEventsCB[XLSDK_PHOTO_PATH, /a/b.png]" gives "/a/b.png".
		String path = line.substring("OtherEventsCB[XLSDK_PHOTO_PATH, ".length(), line.length() - 1);
		assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));

		GameActivity.m_Calls.clear();
		JXLSDKMgr.GetQueryData(2, "");
		GameHost.waitFor(() -> true);
		pick = shadowOf(m_Activity).getNextStartedActivityForResult();
		// A cancelled pick with no data Intent must still produce a callback.
		shadowOf(m_Activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(GameHost.waitFor(() -> GameHost.call("OtherEventsCB") != null));
		// The path is empty after a cancel.
		assertEquals("OtherEventsCB[XLSDK_PHOTO_PATH, ]", GameHost.call("OtherEventsCB"));
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 2 by 2 RGB image encoded as a real PNG, so the platform's native decoder can read its
		// type.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private String string(String name) {
		// Resolves the string resource by name through XlUtil, then reads its text from the
		// Activity.
		return m_Activity.getString(XlUtil.GetResourceIdByName(m_Activity, "string", name));
	}

	private static String message(AlertDialog dialog) {
		// Reads the text the dialog actually shows in its standard message view.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
