/*
 * Follows a picture from the camera or the gallery to the publish screen, and from there to an
 * upload. Robolectric does not run the screens an activity starts for a result. The tests
 * therefore take each captured intent, start the target screen from it, and hand results back with
 * receiveResult. Uploads are checked through the server's listings, including the competition
 * path, which requires a sign-up, and a refused file. The last test checks the floating view added
 * to the window manager and its cancel button.
 */
package com.unicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PhotoTest extends JobTestBase {

	@Test
	public void cameraAndGalleryLeadToPublish() throws Exception {
		login("alice");
		UnicomWoo main = start(UnicomWoo.class);
		// The menu is started after the main screen, and its camera choice starts CameraActivity
		// for a result from the main screen, which is why that intent is read from main.
		PopMenuActivity pop = start(PopMenuActivity.class);
		click(pop, R.id.popmenu_personal);
		assertTrue(pop.isFinishing());
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		// Registers the gallery providers before the camera screen runs, since it goes through
		// MediaStore to get a file URI. The returned URI is not needed.
		gallery(new File("/"));
		CameraActivity cam = start(CameraActivity.class, camera);
		Intent capture = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Writes a real PNG at the path the capture intent names in EXTRA_OUTPUT, as a camera app
		// would.
		photo(((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The capture result finishes the camera screen, and its result code is then forwarded to
		// main, which starts the publish screen.
		shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(cam.isFinishing());
		shadowOf(main).receiveResult(camera, shadowOf(cam).getResultCode(), null);
		PublishActivity taken = start(PublishActivity.class, next(main));
		assertNotNull(((ImageView) taken.findViewById(R.id.preview)).getDrawable());

		PopMenuActivity pick = start(PopMenuActivity.class);
		click(pick, R.id.popmenu_pinglun);
		Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals("image/*", gallery.getType());
		File f = photo(pick.getCacheDir() + "/g.png");
		// The result data is a content URI. The menu resolves it through the provider's DATA
		// column and passes the file path on in the path extra.
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(gallery(f)));
		assertEquals(f.getAbsolutePath(), next(pick).getStringExtra("path"));
		assertTrue(pick.isFinishing());
		PopMenuActivity file = start(PopMenuActivity.class);
		click(file, R.id.popmenu_pinglun);
		Intent byFile = shadowOf(file).getNextStartedActivityForResult().intent;
		// A plain file URI must lead to the same path.
		shadowOf(file).receiveResult(byFile, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertEquals(f.getAbsolutePath(), next(file).getStringExtra("path"));

		PopMenuActivity cancel = start(PopMenuActivity.class);
		click(cancel, R.id.popmenu_cancel);
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void publishUploadsThePictureIntoItsCategory() throws Exception {
		String me = login("alice");
		start(UnicomWoo.class);
		File f = photo(RuntimeEnvironment.getApplication().getCacheDir() + "/p.png");
		PublishActivity pub = start(PublishActivity.class, new Intent().putExtra("path", f.getAbsolutePath()));
		// The preview opens full size, and tapping the image closes it.
		click(pub, R.id.preview);
		PreviewActivity preview = start(PreviewActivity.class, next(pub));
		assertNotNull(((ImageView) preview.findViewById(R.id.img)).getDrawable());
		click(preview, R.id.img);
		assertTrue(preview.isFinishing());

		type(pub, R.id.title, "猫咪Kitty");
		type(pub, R.id.desc, "可爱的猫");
		((Spinner) pub.findViewById(R.id.spinner)).setSelection(2);
		// Lets the spinner's selection callback be delivered before submitting.
		settle();
		click(pub, R.id.submmit);
		// The progress dialog is the latest dialog. Popups.progress must return that same dialog
		// for the activity, so it can later be seen hidden.
		assertSame(Popups.progress(pub), dialog());
		waitFor(pub::isFinishing);
		assertFalse(Popups.progress(pub).isShowing());
		assertEquals("上传成功", toast());
		String listed = api("GetHotItems?columnId=3&start=1&pagesize=16&userId=" + me);
		assertTrue(listed.contains("<FileTitle>猫咪Kitty</FileTitle><FileDesc>可爱的猫</FileDesc>"));
		assertTrue(listed.contains("<IsCompetition>false</IsCompetition>"));

		// With the competition box checked and Home.mobile empty, submitting only asks the user to
		// sign up, and the positive answer opens the sign-up screen.
		PublishActivity entry = start(PublishActivity.class, new Intent().putExtra("path", f.getAbsolutePath()));
		((CheckBox) entry.findViewById(R.id.checkBox)).setChecked(true);
		click(entry, R.id.submmit);
		assertEquals("您还没有报名，是否去报名？", shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(".BaomingActivity", target(next(entry)));
		// Once a mobile number is set, the same submit goes through and the picture is stored as a
		// competition entry.
		Home.mobile = "13012345678";
		click(entry, R.id.submmit);
		waitFor(entry::isFinishing);
		assertTrue(api("GetExpertItems?columnId=0&start=1&pagesize=16&userId=" + me).contains("<IsCompetition>true</IsCompetition>"));

		// A zero-byte file is refused. The failure toast shows, the progress dialog is hidden
		// again and the screen stays open.
		File empty = new File(f.getParent(), "empty.png");
		empty.createNewFile();
		PublishActivity refused = start(PublishActivity.class, new Intent().putExtra("path", empty.getAbsolutePath()));
		click(refused, R.id.submmit);
		waitFor(() -> "上传失败".equals(toast()));
		assertFalse(Popups.progress(refused).isShowing());
		assertFalse(refused.isFinishing());
	}

	@Test
	public void floatViewShowsOverTheScreenUntilCancelled() {
		BoardActivity board = start(BoardActivity.class);
		// The window manager's shadow lists every view added to it, which is how the floating view
		// is found.
		ShadowWindowManagerImpl windows = Shadow.extract(board.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		new FloatView(board).drawFloatView();
		View floating = null;
		for (View v : windows.getViews())
			if (v.findViewById(R.id.cancel) != null) floating = v;
		// FLAG_NOT_TOUCHABLE must be clear, or the cancel button could not be tapped.
		assertEquals(0, ((WindowManager.LayoutParams) floating.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		assertEquals("PopFloatView", ((android.widget.TextView) floating.findViewById(R.id.textview)).getText().toString());
		assertNotNull(((ImageView) floating.findViewById(R.id.imgview)).getDrawable());
		// Cancel removes the view from the window manager and finishes the activity it was built
		// with.
		floating.findViewById(R.id.cancel).performClick();
		assertFalse(windows.getViews().contains(floating));
		assertTrue(board.isFinishing());
	}
}
