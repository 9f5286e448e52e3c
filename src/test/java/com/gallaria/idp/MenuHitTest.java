/*
 * Checks that touches hit the right parts of the 3D menu model by working out where they appear on
 * screen. project copies the renderer's camera transform and perspective to turn a point of the
 * model into screen pixels. quadCentre gives the centre of one quad of the model's paper, so a
 * test can tap exactly on a segment. RoundTest.segment uses the same two methods to tap menu
 * entries.
 */
package com.gallaria.idp;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import host.Play;

import java.lang.reflect.Field;

import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.math.ChsMatrix;
import net.alsavex.chaos.math.ChsRay3;
import net.alsavex.chaos.math.ChsVector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuHitTest {
	/** Where the renderer's camera shows a point of the menu model, on the screen. */
	static float[] project(ChsVector3 model) throws Exception {
		ChsRender render = ChsRender.instance;
		ToiletMenuModel roll = MenuScene.toiletMenuModel;
		Field cameraField = ChsRender.class.getDeclaredField("camera");
		cameraField.setAccessible(true);
		// The camera matrix is private, so it is read through reflection.
		ChsMatrix camera = (ChsMatrix) cameraField.get(render);
		// Model to world: the roll's position is added, and so is the 3D root's y origin.
		ChsVector3 world = new ChsVector3(model.x + roll.xPosition,
				model.y + roll.yPosition + ChsRender.root3d.origin.y, model.z + roll.zPosition);
		ChsVector3 eye = camera.transformCoord(new ChsVector3(), world);
		float w = render.screenWidth, h = render.screenHeight;
		// The eye ray through a screen edge tells the camera's extent at unit depth.
		ChsRay3 right = render.getEyeRay(w, h / 2), top = render.getEyeRay(w / 2, 0);
		// Perspective divide by -eye.z, scaled so a point on the edge ray maps to the screen edge.
		// If eye.x / -eye.z equals right.direction.x, x comes out as w. Screen y grows downward,
		// hence the minus.
		return new float[]{w / 2 * (1 + eye.x / -eye.z / right.direction.x),
				h / 2 * (1 - eye.y / -eye.z / top.direction.y)};
	}

	/** The centre of quad k of the menu model's paper. */
	static ChsVector3 quadCentre(int k) {
		float[] p = MenuScene.toiletMenuModel.curveGeom.getPositionArray();
		ChsVector3 c = new ChsVector3();
		// The paper's vertices come in pairs along the strip, so quad k uses vertices 2k to 2k+3,
		// and their average is its centre.
		for (int v = 2 * k; v < 2 * k + 4; v++) {
			c.add(new ChsVector3(p[v * 3] / 4, p[v * 3 + 1] / 4, p[v * 3 + 2] / 4));
		}
		return c;
	}

	@Test
	public void aTouchOnEachMenuSegmentHitsItAndBesideTheSheetNone() throws Exception {
		Play.start(true);
		Play.frames(2000, () -> Play.on("MainMenuScene"));
		for (int i = 0; i < 4; i++) {
			// Quads 16 to 19 are the four menu segments.
			float[] s = project(quadCentre(16 + i));
			Play.touch(MotionEvent.ACTION_DOWN, s[0], s[1]);
			Play.frame();
			assertEquals(16 + i, MenuScene.toiletMenuModel.curveGeom.highlightIndex);
			// Cancelling ends the touch, so the next DOWN starts a new one.
			Play.touch(MotionEvent.ACTION_CANCEL, s[0], s[1]);
		}
		// Five pixels from the left edge lies beside the sheet, so nothing is highlighted (-1).
		Play.touch(MotionEvent.ACTION_DOWN, 5, ChsRender.instance.screenHeight / 2);
		Play.frame();
		assertEquals(-1, MenuScene.toiletMenuModel.curveGeom.highlightIndex);
	}
}
