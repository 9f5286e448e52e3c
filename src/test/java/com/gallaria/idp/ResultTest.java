/*
 * Exercises the result scene after a round through the real game. A name is typed into the name
 * dialog and must be saved to the board and the preferences. The two lower buttons and back lead
 * to the menu or to a new round. An empty name keeps the player on the result scene. Each test
 * leaves from the result scene, and a top-ten time is saved with the current name.
 */
package com.gallaria.idp;

import static com.gallaria.idp.RoundTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import host.Play;

import net.alsavex.chaos.ChsGame;
import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.ChsSceneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
	/** Taps the name field and answers the name dialog with name. */
	static void enterName(CongratScene result, String name) throws Exception {
		NameInputer field = (NameInputer) field(result, CongratScene.class, "nameInputer");
		// The field must be shown on the 2D root, scaled up and on screen, or the tap at its
		// origin would miss it.
		assertTrue(field.isVisible && field.parent == ChsRender.root2d && field.scale.x > 0);
		assertTrue(field.origin.x > 0 && field.origin.x < ChsRender.instance.screenWidth
				&& field.origin.y > 0 && field.origin.y < ChsRender.instance.screenHeight);
		Play.tap(field.origin.x, field.origin.y);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.idle();
	}

	@Test
	public void theResultSavesTheNameAndLeadsToTheMenuOrANewRound() throws Exception {
		RoundTest.menu();
		SharedPreferences setting = ChsGame.activeGame.setting;
		float w = ChsRender.instance.screenWidth, h = ChsRender.instance.screenHeight;
		CongratScene result = RoundTest.round();
		// The first round enters the empty board, so the success stamp shows.
		assertSame(field(result, CongratScene.class, "stefSucceed"), field(result, CongratScene.class, "currentStef"));
		// With an empty name the left button keeps the result scene for five frames.
		enterName(result, "");
		Play.tap(w / 4, h * 6 / 8);
		Play.frames(5, () -> false);
		assertTrue(Play.on("CongratScene"));
		enterName(result, "Ann");
		Play.tap(w / 4, h * 6 / 8);
		assertTrue(Play.frames(5, () -> Play.on("MainMenuScene")));
		// The time is saved under the typed name in the first row, and the name itself is saved as
		// playerName.
		assertTrue(setting.getString("rank0", "").endsWith(":Ann"));
		assertEquals("Ann", setting.getString("playerName", ""));

		RoundTest.round();
		// The saved name fills the field in the next result.
		assertEquals("Ann", NameInputer.text);
		// The right button starts a new round (state 2) and saves this time under the same name as
		// well.
		Play.tap(w * 3 / 4, h * 6 / 8);
		GameScene game = (GameScene) ChsSceneManager.getInstance().getScene("GameScene");
		assertTrue(Play.frames(5, () -> Play.on("GameScene")) && game.state == 2);
		assertTrue(setting.getString("rank1", "").endsWith(":Ann"));
		RoundTest.gaming();
		RoundTest.flick();
		assertTrue(Play.frames(300, () -> Play.on("CongratScene")));
		// Back on the result also restarts the round and saves the time.
		Play.game.onBackPressed();
		assertTrue(Play.frames(5, () -> Play.on("GameScene")) && game.state == 2);
		assertTrue(setting.getString("rank2", "").endsWith(":Ann"));
	}
}
