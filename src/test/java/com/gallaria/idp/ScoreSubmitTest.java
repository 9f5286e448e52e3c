/*
 * Checks score submission from the result scene against the local PlatformServer. A round is
 * played, and a tap on the submit area must open the platform's score page. That page's url
 * carries a score taken from the round's time together with a readable time string, and the server
 * records both. After the game's key is replaced, a second submit opens a page but adds no score.
 */
package com.gallaria.idp;

import static org.junit.Assert.assertEquals;

import host.PlatformServer;
import host.Play;

import java.net.URLEncoder;
import java.util.List;

import net.alsavex.chaos.ChsRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreSubmitTest {

	static String submitAndAwaitPage() throws Exception {
		ChsRender r = ChsRender.instance;
		// The submit area: half across and 61% down the screen.
		Play.tap(r.screenWidth * 0.5f, r.screenHeight * 0.61f);
		return Play.awaitStartedActivity(Play.game).getStringExtra("url");
	}

	@Test
	public void submitSendsTheRoundsTimeWhichTheServerRecordsOnlyWithTheRightKey() throws Exception {
		PlatformServer server = PlatformServer.start();
		server.reset();
		RoundTest.menu();
		CongratScene result = RoundTest.round();
		long t = (Long) RoundTest.field(result, CongratScene.class, "timeScore");
		// Shorter times give higher scores: 7525 hundredths give 596475.
		String score = String.valueOf(604000 - t);
		// Minutes, seconds and hundredths: 7525 gives "01分15.25秒".
		String text = String.format("%02d分%02d.%02d秒", t / 6000, t / 100 % 60, t % 100);

		assertEquals("http://web.obtarel.example/_score_finish?game_id=12012345&score=" + score
				+ "&score_str=" + URLEncoder.encode(text, "UTF-8"), submitAndAwaitPage());
		List<PlatformServer.Score> scores = server.getScores();
		assertEquals(1, scores.size());
		assertEquals(score, scores.get(0).score);
		assertEquals(text, scores.get(0).scoreStr);

		// With a different key on the server, the new submit is not recorded.
		server.setGame(PlatformServer.GAME_ID, "0000000000000000");
		submitAndAwaitPage();
		assertEquals(1, server.getScores().size());
	}
}
