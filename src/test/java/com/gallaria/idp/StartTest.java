/*
 * Drives the whole game under Robolectric through Play. One test starts it with framebuffer
 * objects and follows sign-in, the launch intent, the splash, the loading scene and the main menu.
 * The other starts it without them and checks that a notice names the missing extension while the
 * game stays on the splash.
 */
package com.gallaria.idp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.CookieManager;

import cn.obtarel.mobage.android.GlobalVAR;
import cn.obtarel.mobage.android.SDK;

import host.Play;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.alsavex.chaos.ChsSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void theLauncherSignsInAndTheGameGoesFromSplashThroughLoadToTheMenu() throws Exception {
		Play.start(true);
		assertEquals(ADragPaperActivity.class.getName(), Play.game.getIntent().getComponent().getClassName());
		SDK sdk = (SDK) Play.game.getIntent().getSerializableExtra("sdk");
		assertTrue(sdk.getUserId().startsWith("1000"));
		assertTrue(CookieManager.getInstance().getCookie("web.obtarel.example/").contains("sid=" + sdk.getSessionId()));
		assertSame(Play.launcher, GlobalVAR.mobage.getMobageActivity());
		assertTrue(Play.on("SplashScene"));
		assertTrue(Play.frames(500, () -> !Play.on("SplashScene")));
		assertTrue(Play.on("LoadScene"));
		Field f = LoadScene.class.getDeclaredField("loadingGauge");
		f.setAccessible(true);
		ChsSprite gauge = (ChsSprite) f.get(Play.scene());
		List<Float> widths = new ArrayList<Float>();
		// Records the gauge width before each frame and once more after the scene changes, so the
		// checks below also see the final step.
		while (Play.on("LoadScene")) {
			widths.add(gauge.width);
			Play.frame();
		}
		widths.add(gauge.width);
		assertTrue(Play.on("MainMenuScene"));
		for (int i = 1; i < widths.size(); i++) {
			assertTrue(widths.get(i) >= widths.get(i - 1));
		}
		assertTrue(widths.get(widths.size() - 1) > widths.get(0));
	}

	@Test
	public void withoutFramebufferObjectsTheNoticeShowsAndTheGameStaysOnTheSplash() throws Exception {
		Play.start(false);
		assertTrue(Play.frames(500, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertTrue(shadowOf(notice).getMessage().toString().contains("GL_OES_framebuffer_object"));
		// The supplier never holds, so exactly 50 frames run, and the splash must still be the
		// current scene afterwards.
		Play.frames(50, () -> false);
		assertTrue(Play.on("SplashScene"));
	}
}
