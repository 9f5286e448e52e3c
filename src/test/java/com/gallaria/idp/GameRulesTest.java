/*
 * Tests the game's rules without going through the menu's drawing: the ten-row leaderboard and its
 * storage, name cutting and time formats, the texture coordinates of the roll's side, the round
 * time shown on each screen, the result stamp, and when the rating prompt appears. The leaderboard
 * tests work on LeaderBoard's static arrays, which persist through the "ADragPaper" preferences.
 * The later tests start the real game through RoundTest.menu() and set preferences before they
 * switch scenes.
 */
package com.gallaria.idp;

import static com.gallaria.idp.RoundTest.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import host.Play;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.alsavex.chaos.ChsGame;
import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSceneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	/**
	 * Writes every row as "score:name " in board order, so a whole board can be compared as one
	 * string.
	 */
	static String board() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < LeaderBoard.RECORD_MAX; i++) {
			b.append(LeaderBoard.recordScores[i]).append(':').append(LeaderBoard.recordNames[i]).append(' ');
		}
		return b.toString();
	}

	@Test
	public void theBoardKeepsTheTenBestTimesInOrderThroughSaveAndLoad() {
		SharedPreferences setting = RuntimeEnvironment.getApplication().getSharedPreferences("ADragPaper", 0);
		// Builds a game on these preferences; saveScores writes into this same file, as the rank9
		// check shows.
		new ChsGame(null, setting);
		LeaderBoard.loadScores();
		// On a fresh board even Long.MAX_VALUE - 1 qualifies; Long.MAX_VALUE itself reads as
		// "init" further down.
		assertTrue(LeaderBoard.isGotIntoTop(Long.MAX_VALUE - 1));
		LeaderBoard.updateScore(500, "a");
		LeaderBoard.updateScore(300, "b");
		LeaderBoard.updateScore(500, "c");
		for (int i = 0; i < 7; i++) {
			LeaderBoard.updateScore(600, "d" + i);
		}
		// The board now holds ten rows and its worst is 600. A tie with the worst still enters,
		// and 601 does not.
		assertTrue(LeaderBoard.isGotIntoTop(600));
		assertFalse(LeaderBoard.isGotIntoTop(601));
		// 100 enters first and pushes out d6. Equal times keep the order in which they came, so a
		// stays before c and d0 before d5.
		LeaderBoard.updateScore(100, "z");
		String best = "100:z 300:b 500:a 500:c 600:d0 600:d1 600:d2 600:d3 600:d4 600:d5 ";
		assertEquals(best, board());
		LeaderBoard.saveScores();
		// Each row is stored under "rank" plus its index as "score:name".
		assertEquals("600:d5", setting.getString("rank9", ""));
		// Zeroing the scores proves that loadScores restores the whole board from preferences.
		Arrays.fill(LeaderBoard.recordScores, 0);
		LeaderBoard.loadScores();
		assertEquals(best, board());
	}

	@Test
	public void namesAreCutAtTenCharactersAndBoardTimesRead() {
		assertEquals("", NameInputer.getFilterMaxText(""));
		assertEquals("123456789", NameInputer.getFilterMaxText("123456789"));
		// A name of ten characters keeps its first nine and gets "..." appended. Nine characters
		// pass unchanged.
		assertEquals("123456789...", NameInputer.getFilterMaxText("1234567890"));
		// Times are in hundredths: 7525 is 1 min (7525/6000), 15 s (7525/100 % 60) and 25
		// hundredths.
		assertEquals("01'15\"25", LeaderBoard.scoreTimeToString(7525));
		assertEquals("init", LeaderBoard.scoreTimeToString(Long.MAX_VALUE));
	}

	@Test
	public void theRollsSideWrapsItsTextureOnceAndItsPaperCopies() throws Exception {
		RoundTest.menu();
		CylinderGeomData roll = (CylinderGeomData) ChsResourceManager.getInstance().getObj("CylinderGeom");
		float[] uv = roll.getTexcoordArray();
		short[] index = roll.getIndexArray();
		// LoadScene makes 32 segments: the two caps' 64 triangles, then the side's, one segment each
		for (int t = 127; t >= 64; t--) {
			float low = 1, high = 0;
			for (int k = 0; k < 3; k++) {
				// Each vertex has a (u, v) pair, so v sits at twice the vertex index plus one.
				float v = uv[index[t * 3 + k] * 2 + 1];
				low = Math.min(low, v);
				high = Math.max(high, v);
			}
			// Every side triangle spans exactly one of the 32 strips in v, so the texture goes
			// once around the roll.
			assertEquals(1 / 32f, high - low, 1e-5f);
		}
		CurveGeomData paper = (CurveGeomData) ChsResourceManager.getInstance().getObj("CurveGeom");
		CurveGeomData copy = new CurveGeomData();
		// A paper made by init from another must have the same triangle indices.
		copy.init(paper);
		assertArrayEquals(paper.getIndexArray(), copy.getIndexArray());
	}

	@Test
	public void theRoundTimeReadsTheSameInTheGameTheResultAndTheBoard() throws Exception {
		RoundTest.menu();
		RoundTest.segment(0);
		GameScene game = RoundTest.gaming();
		Field timer = GameScene.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// Sets the private round timer to 74 s through reflection; the next frame shows it as
		// 01:14 followed by hundredths.
		timer.setFloat(game, 74);
		Play.frame();
		assertEquals("01:14:01", RoundTest.text(game));
		// The round is cleared with flicks, and the time shown when it stops must read the same on
		// the result scene.
		RoundTest.flick();
		assertTrue(Play.frames(300, () -> Play.on("CongratScene")));
		String time = RoundTest.text(game);
		assertTrue(time.startsWith("01:14:"));
		assertEquals(time, RoundTest.text(Play.scene()));
		// The board's text uses ' and " where the game uses colons, with the same hundredths.
		assertEquals("01'14\"" + time.substring(6), LeaderBoard.lastScore);
	}

	@Test
	public void theStampFollowsTheGameTypeUnlessTheTimeEntersTheTopTen() throws Exception {
		RoundTest.menu();
		SharedPreferences setting = ChsGame.activeGame.setting;
		CongratScene result = (CongratScene) ChsSceneManager.getInstance().getScene("CongratScene");
		// Each case is {GameType, time in hundredths, 1 if the success stamp shows}. The first
		// case enters the empty board and succeeds. After it, 1199 succeeds and 1200 fails for
		// type 0, 1200 fails for type 1, 1799 succeeds and 1800 fails for type 2, and type 3
		// succeeds even at 99999.
		long[][] cases = {{0, 5000, 1}, {0, 1199, 1}, {0, 1200, 0}, {1, 1200, 0}, {2, 1799, 1}, {2, 1800, 0}, {3, 99999, 1}};
		for (long[] c : cases) {
			setting.edit().putInt("GameType", (int) c[0]).commit();
			result.setTimeScore(c[1]);
			ChsSceneManager.getInstance().replaceScene("CongratScene");
			boolean succeed = field(result, CongratScene.class, "currentStef") == field(result, CongratScene.class, "stefSucceed");
			assertEquals(c[2] == 1, succeed);
			NameInputer name = (NameInputer) field(result, CongratScene.class, "nameInputer");
			// The name field is attached to the 2D root only in the case whose time enters the top
			// ten.
			assertEquals(c == cases[0], name.parent == ChsRender.root2d);
			// Fills the board with ten 100:x rows so that none of the later times enters it.
			SharedPreferences.Editor full = setting.edit();
			for (int i = 0; i < LeaderBoard.RECORD_MAX; i++) {
				full.putString("rank" + i, "100:x");
			}
			full.commit();
		}
		// The result scene's left button, as ResultTest uses it, leads back to the menu without
		// writing the last time over a full board.
		Play.tap(ChsRender.instance.screenWidth / 4, ChsRender.instance.screenHeight * 6 / 8);
		assertTrue(Play.frames(5, () -> Play.on("MainMenuScene")));
		assertEquals("100:x", setting.getString("rank9", ""));
	}

	@Test
	public void theRatePromptComesOnPassing4And11And21PlaysOnceEach() throws Exception {
		RoundTest.menu();
		SharedPreferences setting = ChsGame.activeGame.setting;
		// {prompts so far, plays, prompts stored after}
		int[][] cases = {{0, 4, 0}, {0, 5, 1}, {0, 15, 2}, {0, 30, 3}, {1, 11, 1}, {1, 22, 3}, {2, 21, 2}, {2, 22, 3}, {3, 99, 3}};
		for (int[] c : cases) {
			setting.edit().putInt("RateDialogShowedTimes", c[0]).putInt("PlayTimes", c[1]).commit();
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			ChsSceneManager.getInstance().replaceScene("MainMenuScene");
			Play.idle();
			assertEquals(c[2] != c[0], ShadowAlertDialog.getLatestAlertDialog() != before);
			assertEquals(c[2], setting.getInt("RateDialogShowedTimes", -1));
		}
		// Once Rated is set, no prompt comes even with the count back at 0 and PlayTimes still 99
		// from the last case.
		setting.edit().putInt("RateDialogShowedTimes", 0).putBoolean("Rated", true).commit();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ChsSceneManager.getInstance().replaceScene("MainMenuScene");
		Play.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
		assertEquals(0, setting.getInt("RateDialogShowedTimes", -1));
	}
}
