/*
 * The start (not a test): runs the stub web service on 127.0.0.1, points the app's server settings
 * at it, adds a user with three pictures, launches the manifest's launcher (UnicomWoo, with the
 * Home application) under Robolectric and prints what the first screen shows. Run it with the
 * README's start command; the plain test command leaves it out.
 */
package com.unicom.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.unicom.Apis;
import com.unicom.HotActivity;
import com.unicom.R;
import com.unicom.UnicomWoo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(0);
		Apis.host = server.host();
		Apis.uploadHost = server.uploadHost();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		int user = server.addUser("demo", "demo");
		for (int i = 1; i <= 3; i++)
			server.addPic(user, 1, "示例" + i, "", false, png.toByteArray());

		UnicomWoo main = Robolectric.buildActivity(UnicomWoo.class).setup().get();
		StringBuilder tabs = new StringBuilder();
		RadioGroup bottom = (RadioGroup) main.findViewById(R.id.main_bottom);
		for (int i = 0; i < bottom.getChildCount(); i++)
			tabs.append(' ').append(((Button) bottom.getChildAt(i)).getText());
		System.out.println("主界面:" + tabs);

		// Robolectric records the tabs but starts no child activity: start the first tab's own.
		Intent hot = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("hot")).getContentAsIntent();
		GridView grid = (GridView) Robolectric.buildActivity(HotActivity.class, hot).setup().get().findViewById(R.id.grid);
		for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("首页图片: " + grid.getAdapter().getCount());
		server.stop();
	}
}
