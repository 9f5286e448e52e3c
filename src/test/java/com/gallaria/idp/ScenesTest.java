/*
 * Tests the secondary scenes through the running game: the local top ten, options, pattern choice,
 * extras, and what pause and resume bring back. TextCanvas is a shadow that records the text drawn
 * on any canvas, so the board's rows can be read. The tests read private state with reflection
 * helpers and check preferences in "ADragPaper". Most reach their scene from the menu by tapping
 * segments or buttons.
 */
package com.gallaria.idp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.SystemClock;

import com.gallaria.idp.dena.R;

import host.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alsavex.chaos.ChsButton;
import net.alsavex.chaos.ChsGame;
import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.ChsSceneManager;
import net.alsavex.chaos.ChsSprite;
import net.alsavex.chaos.ChsToggleButton;
import net.alsavex.chaos.audio.ChsSimpleAudioEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
	/** Keeps the texts drawn on any canvas (LeaderBoard draws its rows on one). */
	@Implements(Canvas.class)
	public static class TextCanvas extends ShadowLegacyCanvas {
		/**
		 * Static, so it gathers text across the whole run and must be cleared before each check.
		 */
		static final List<String> texts = new ArrayList<String>();

		@Implementation
		@Override
		protected void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}
	}

	static Object get(Object o, String name) throws Exception {
		// Looks up the field on the object's own class only; inherited fields need RoundTest.field
		// with the declaring class.
		return RoundTest.field(o, o.getClass(), name);
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ADragPaper", 0);
	}

	/** A tap on a menu segment: 0 play, 1 online ranking, 2 options, 3 extras. */
	static void segment(int i, String scene) throws Exception {
		RoundTest.segment(i);
		assertTrue(Play.frames(100, () -> Play.on(scene)));
	}

	static ChsButton backBtn(BaseScene scene) throws Exception {
		return (ChsButton) RoundTest.field(scene, BaseScene.class, "backBtn");
	}

	static int pattern(ToiletModel model) throws Exception {
		// The pattern index a toilet model is drawn with.
		return (Integer) RoundTest.field(model, ToiletModel.class, "currentPattenIndex");
	}

	@Test
	@Config(shadows = TextCanvas.class)
	public void theTopTenDrawsTheSavedTimesSharesTheBestAndOpensTheRanking() throws Exception {
		// 1234 hundredths must be drawn as 00'12"34 next to its name.
		settings().edit().putString("rank0", "1234:Alice").putString("rank1", "2345:Bob").commit();
		RoundTest.menu();
		TextCanvas.texts.clear();
		// Nothing in the program opens this scene (segment 1 opens the online page): pushed from the menu.
		ChsRender.instance.queueEvent(() -> ChsSceneManager.getInstance().pushScene("LeaderBoardScene"));
		Play.frame();
		LeaderBoardScene board = (LeaderBoardScene) Play.scene();
		assertTrue(TextCanvas.texts.containsAll(Arrays.asList("00'12\"34", "Alice", "00'23\"45", "Bob")));
		RoundTest.tapBtn((ChsButton) get(board, "challenge"));
		// The challenge button starts a chooser that wraps a send intent with the best time in its
		// text.
		Intent chooser = shadowOf(Play.game).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("00'12\"34"));
		RoundTest.tapBtn((ChsButton) get(board, "onlineLeaderBoard"));
		String url = shadowOf(Play.game).getNextStartedActivity().getStringExtra("url");
		assertTrue(url.contains("/_ranking?game_id=") && url.endsWith("&ranking_id=1"));
	}

	@Test
	public void optionsSaveAndApplyTheTogglesWhichSurviveARestartAndSaveTheGameType() throws Exception {
		RoundTest.menu();
		segment(2, "OptionsScene");
		// Opening options saves GameType 1.
		assertEquals(1, settings().getInt("GameType", -1));
		float w = ChsRender.instance.screenWidth, h = ChsRender.instance.screenHeight;
		// The lower-left and lower-right taps switch sound effects and music off.
		Play.tap(w / 4, h * 3 / 4);
		Play.tap(w * 3 / 4, h * 3 / 4);
		assertFalse(settings().getBoolean("SoundFX", true));
		assertFalse(settings().getBoolean("Music", true));
		ChsSimpleAudioEngine audio = ChsSimpleAudioEngine.getInstance();
		assertFalse(audio.isSEEnable || audio.isBGMEnable);
		ChsSimpleAudioEngine.purge(); // a restart is a new process
		RoundTest.menu();
		audio = ChsSimpleAudioEngine.getInstance();
		assertFalse(audio.isSEEnable || audio.isBGMEnable);
		segment(2, "OptionsScene");
		// Both toggles come back in state 1, the off state just chosen.
		assertEquals(1, ((ChsToggleButton) get(Play.scene(), "soundFX")).state);
		assertEquals(1, ((ChsToggleButton) get(Play.scene(), "music")).state);
	}

	@Test
	public void aPatternIsSavedShownOnTheRollAndInTheNextRoundAndBackSlidesOut() throws Exception {
		RoundTest.menu();
		RoundTest.tapBtn((ChsButton) get(Play.scene(), "iThemeBtn"));
		assertTrue(Play.frames(100, () -> Play.on("IThemeScene")));
		IThemeScene theme = (IThemeScene) Play.scene();
		assertTrue(Play.frames(200, () -> theme.state == 0));
		ChsButton third = ((ChsButton[]) get(theme, "patterns"))[3];
		// Taps near the right edge of the screen at the height of pattern 3.
		Play.tap(ChsRender.instance.screenWidth - 4, third.origin.y);
		assertEquals(3, settings().getInt("Pattern", 0));
		// The choice is saved and applied at once to the menu's roll.
		assertEquals(3, pattern(MenuScene.toiletMenuModel));
		RoundTest.tapBtn(backBtn(theme));
		// Right after back the theme scene is still shown; it slides out over the next frames.
		assertTrue(Play.on("IThemeScene"));
		assertTrue(Play.frames(200, () -> Play.on("MainMenuScene")));
		assertEquals(3, pattern(MenuScene.toiletMenuModel));
		segment(0, "GameScene");
		assertEquals(3, pattern((ToiletModel) get(Play.scene(), "toiletModel")));
	}

	@Test
	public void theExtrasShowTheCreditsAndBackReturnsToTheMenu() throws Exception {
		RoundTest.menu();
		segment(3, "ExtraScene");
		ChsSprite credits = (ChsSprite) get(Play.scene(), "credits");
		assertSame(ChsRender.root2d, credits.parent);
		RoundTest.tapBtn(backBtn((BaseScene) Play.scene()));
		assertTrue(Play.frames(10, () -> Play.on("MainMenuScene")));
		// Leaving the extras detaches the credits sprite.
		assertNull(credits.parent);
	}

	@Test
	public void afterPauseAndResumeTheMusicGoesOnWhereItWasAndThePatternAndNameFieldAreRestored() throws Exception {
		settings().edit().putInt("Pattern", 3).commit();
		RoundTest.menu();
		segment(0, "GameScene");
		GameScene game = (GameScene) Play.scene();
		assertTrue(Play.frames(300, () -> game.state == 4));
		Play.frames(30, () -> false);
		ChsSimpleAudioEngine audio = ChsSimpleAudioEngine.getInstance();
		// The music must already have played some way before the pause.
		int at = ((MediaPlayer) get(audio, "mediaPlayer")).getCurrentPosition();
		assertTrue(at > 0);
		Instrumentation device = new Instrumentation();
		long pausedAt = SystemClock.uptimeMillis();
		device.callActivityOnPause(Play.game);
		device.callActivityOnResume(Play.game);
		Play.idle();
		MediaPlayer music = (MediaPlayer) get(audio, "mediaPlayer");
		assertTrue(music.isPlaying());
		// After resume, the music goes on from the old position plus the time that has passed
		// since the pause.
		assertEquals(at + SystemClock.uptimeMillis() - pausedAt, music.getCurrentPosition());
		assertEquals(3, pattern((ToiletModel) get(game, "toiletModel")));
		game.rotationAngle = 401; // past 400 the round clears (the drags are the round test's job)
		assertTrue(Play.frames(200, () -> Play.on("CongratScene")));
		Play.frame();
		assertFalse(NameInputer.isNeedUpdate);
		device.callActivityOnPause(Play.game);
		device.callActivityOnResume(Play.game);
		// Resume marks the name field for update, and the next frame clears the flag.
		assertTrue(NameInputer.isNeedUpdate);
		Play.frame();
		assertFalse(NameInputer.isNeedUpdate);
		music = (MediaPlayer) get(audio, "mediaPlayer");
		// Loading the music again ends the previous player.
		audio.loadBgm(R.raw.toilet_bgm);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}
}
