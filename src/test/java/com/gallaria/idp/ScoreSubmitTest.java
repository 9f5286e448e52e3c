package com.gallaria.idp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import host.PlatformServer;
import host.Play;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.ChsSceneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreSubmitTest {

	static String submitAndAwaitPage() throws Exception {
		ChsRender r = ChsRender.instance;
		Play.tap(r.screenWidth * 0.5f, r.screenHeight * 0.61f);
		Intent page = null;
		for (int i = 0; i < 500 && page == null; i++) {
			Play.idle();
			page = shadowOf(Play.game).getNextStartedActivity();
		}
		return page.getStringExtra("url");
	}

	@Test
	public void submitSendsTheRoundsTimeWhichTheServerRecordsOnlyWithTheRightKey() throws Exception {
		PlatformServer server = PlatformServer.start();
		server.reset();
		Play.start(true);
		Play.frames(2000, () -> Play.on("MainMenuScene"));
		float[] play = MenuHitTest.project(MenuHitTest.quadCentre(16));
		Play.tap(play[0], play[1]);
		BaseScene round = (BaseScene) ChsSceneManager.getInstance().getScene("GameScene");
		assertTrue(Play.frames(1000, () -> Play.on("GameScene") && round.state == 4));
		// a downward drag every frame spins the roll until the round is cleared
		assertTrue(Play.frames(1000, () -> {
			if (!Play.on("GameScene")) {
				return Play.on("CongratScene");
			}
			Play.touch(MotionEvent.ACTION_DOWN, 30, 50);
			Play.touch(MotionEvent.ACTION_MOVE, 30, 250);
			Play.touch(MotionEvent.ACTION_UP, 30, 250);
			return false;
		}));
		Play.frame();
		Field time = CongratScene.class.getDeclaredField("timeScore");
		time.setAccessible(true);
		long t = time.getLong(Play.scene());
		String score = String.valueOf(604000 - t);
		String text = String.format("%02d分%02d.%02d秒", t / 6000, t / 100 % 60, t % 100);

		assertEquals("http://web.obtarel.example/_score_finish?game_id=12012345&score=" + score
				+ "&score_str=" + URLEncoder.encode(text, "UTF-8"), submitAndAwaitPage());
		List<PlatformServer.Score> scores = server.getScores();
		assertEquals(1, scores.size());
		assertEquals(score, scores.get(0).score);
		assertEquals(text, scores.get(0).scoreStr);

		server.setGame(PlatformServer.GAME_ID, "0000000000000000");
		submitAndAwaitPage();
		assertEquals(1, server.getScores().size());
	}
}
