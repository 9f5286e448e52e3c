/*
 * Walks the main menu through the running game. Each menu segment and button is tapped in turn and
 * must open its scene or its web page, and back must return to the menu. Back on the menu itself
 * asks to quit. A second test plays whole rounds to see the rating prompt appear after the fourth
 * round and stop once the user rates. Web pages count as opened when the game activity starts
 * MobageActivity with a url extra.
 */
package com.gallaria.idp;

import static com.gallaria.idp.RoundTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.obtarel.mobage.android.MobageActivity;

import host.Play;

import net.alsavex.chaos.ChsButton;
import net.alsavex.chaos.ChsGame;
import net.alsavex.chaos.ChsRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	static String page() {
		// Takes the next activity the game started; it must be MobageActivity, and its url extra
		// is returned.
		Intent intent = shadowOf(Play.game).getNextStartedActivity();
		assertEquals(MobageActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	static void backToMenu() throws Exception {
		// Back from a scene must return to the menu within 100 frames.
		Play.game.onBackPressed();
		assertTrue(Play.frames(100, () -> Play.on("MainMenuScene")));
	}

	@Test
	public void theMenuLeadsToEachPartAndBackAsksToQuit() throws Exception {
		RoundTest.menu();
		MainMenuScene menu = (MainMenuScene) Play.scene();
		RoundTest.segment(0);
		assertTrue(Play.on("GameScene"));
		RoundTest.gaming();
		backToMenu();
		RoundTest.segment(1);
		// Segment 1 opens the online ranking page rather than a scene.
		assertTrue(page().matches("http://[^/]+/_ranking\\?game_id=[^&]+&ranking_id=1"));
		// The first two entries are placeholders, so the index matches the segment number.
		String[] scenes = {"", "", "OptionsScene", "ExtraScene"};
		for (int i = 2; i < 4; i++) {
			RoundTest.segment(i);
			assertTrue(Play.on(scenes[i]));
			backToMenu();
		}
		RoundTest.tapBtn((ChsButton) field(menu, MainMenuScene.class, "iThemeBtn"));
		assertTrue(Play.on("IThemeScene"));
		// Waits for the theme scene to reach state 0 before going back.
		assertTrue(Play.frames(100, () -> ((IThemeScene) Play.scene()).state == 0));
		backToMenu();
		RoundTest.tapBtn((ChsButton) field(menu, MainMenuScene.class, "moregamesBtn"));
		assertTrue(page().matches("http://[^/]+/_game_top\\?game_id=[^&]+"));
		// Back on the menu shows the quit dialog; its positive button finishes the activity.
		Play.game.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.idle();
		assertTrue(Play.game.isFinishing());
	}

	/** Rounds from the menu, each closed with OK; tells whether the menu then asked for a rating. */
	static boolean roundPrompts() throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		RoundTest.round();
		// Taps the result scene's left button, which leads back to the menu.
		Play.tap(ChsRender.instance.screenWidth / 4, ChsRender.instance.screenHeight * 6 / 8);
		assertTrue(Play.frames(5, () -> Play.on("MainMenuScene")));
		Play.idle();
		return ShadowAlertDialog.getLatestAlertDialog() != before;
	}

	@Test
	public void afterMoreThanFourRoundsTheMenuAsksForARatingUntilRated() throws Exception {
		RoundTest.menu();
		// The first four rounds must not prompt; the fifth passes four plays and does.
		for (int i = 1; i <= 4; i++) {
			assertTrue(!roundPrompts());
		}
		assertTrue(roundPrompts());
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the prompt sets Rated and opens the store page through a market: url.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.idle();
		assertTrue(ChsGame.activeGame.setting.getBoolean("Rated", false));
		Intent store = shadowOf(Play.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://details?id="));
		assertTrue(!roundPrompts());
		assertEquals(5, ChsGame.activeGame.setting.getInt("PlayTimes", 0));
	}
}
