/*
 * Draws a paper roll as two meshes: a curve strip with a scrolling, repeating paper texture, and a
 * cylinder rotated about the z axis. Callers store state through move, updateCylinder and
 * updateCurve, and draw reads it each frame, placing the node and drawing the curve before the
 * cylinder. Both geometry objects are fetched from the shared resource manager by key, so reset
 * changes objects other holders may also use. setPattern swaps the two sprite images only when the
 * index changes.
 */
package com.gallaria.idp;

import javax.microedition.khronos.opengles.GL10;

import net.alsavex.chaos.ChsRenderNode;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSprite;
import net.alsavex.chaos.ChsTexture;

/**
 * Render node for the toilet roll: the unrolled paper curve and the rotating
 * cylinder.
 */

public class ToiletModel extends ChsRenderNode {

	private int currentPattenIndex = -1;

	protected float xPosition = 0;
	protected float yPosition = 0;
	protected float zPosition = 0;
	private float cylinderRotationAngle = 0;
	private float curveRotationAngle = 0;
	private float curveScrollAmount = 0;
	private float curveXRepeat = 0;
	private float curveYRepeat = 0;

	protected CylinderGeomData cylinderGeom = null;
	protected CurveGeomData curveGeom = null;

	protected ChsSprite surfaceTex = null;
	protected ChsSprite paperTexOriginal = null;
	protected ChsTexture paperTex = null;

	public ToiletModel() {
		cylinderGeom = (CylinderGeomData) ChsResourceManager.getInstance()
				.getObj("CylinderGeom");
		curveGeom = (CurveGeomData) ChsResourceManager.getInstance().getObj(
				"CurveGeom");

		surfaceTex = new ChsSprite();
		paperTexOriginal = new ChsSprite();
	}

	@Override
	public void draw(final GL10 gl) {

		gl.glTranslatef(xPosition, yPosition, zPosition);

		drawCurve(gl);
		drawCylinder(gl);
	}

	public void drawCurve(GL10 gl) {
		// One full turn (2π) shifts the texture by one whole repeat; for example, angle π with
		// scroll 0 gives -0.5 + 0.5 - 0 = 0.
		float scrollAmount = -curveRotationAngle / 6.283185f
				+ 0.5f - curveScrollAmount;
		// keep only the fractional part of the texture offset
		int wholePart = (int) scrollAmount;
		// The int cast truncates toward zero, so a negative offset keeps its sign: -1.3 becomes
		// -0.3.
		scrollAmount -= wholePart;

		// A negative offset pulls the curve's depth toward the viewer, so it wins the depth test
		// where it overlaps the cylinder.
		gl.glEnable(GL10.GL_POLYGON_OFFSET_FILL);
		gl.glPolygonOffset(-1f, -1f);

		// Modelview is pushed, then the texture matrix; the pops below run in reverse order so the
		// cylinder draws with an unchanged texture matrix.
		gl.glPushMatrix();
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glScalef(curveXRepeat, curveYRepeat, 0);
		gl.glTranslatef(0.0f, scrollAmount, 0);
		paperTex.bind(gl);
		curveGeom.draw(gl);

		if (curveGeom.needDrawHighlight()) {
			gl.glLoadIdentity();
			gl.glScalef(curveXRepeat, curveYRepeat, 0);
			// The highlight pass uses the same scale and scroll but is shifted half a repeat along
			// x.
			gl.glTranslatef(0.5f, scrollAmount, 0);
			curveGeom.drawHighlight(gl);
		}

		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();

		gl.glPolygonOffset(0, 0);
		gl.glDisable(GL10.GL_POLYGON_OFFSET_FILL);
	}

	public void drawCylinder(GL10 gl) {
		gl.glPushMatrix();

		float c = (float) Math.cos(cylinderRotationAngle);
		float s = (float) Math.sin(cylinderRotationAngle);
		// glMultMatrixf reads this array column by column, so it rotates by minus the angle, in
		// radians, about z.
		float[] rmatrix = { c, -s, 0, 0, s, c, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

		gl.glMultMatrixf(rmatrix, 0);
		surfaceTex.bind(gl);
		cylinderGeom.draw(gl);

		gl.glPopMatrix();
	}

	public void updateCylinder(float rotationAngle) {
		cylinderRotationAngle = rotationAngle;
	}

	public void updateCurve(float rotationAngle, float scrollAmount,
			float xRepeat, float yRepeat) {
		curveRotationAngle = rotationAngle;
		curveScrollAmount = scrollAmount;
		curveXRepeat = xRepeat;
		curveYRepeat = yRepeat;

	}

	public void setPattern(final int patternIndex) {
		// The starting index of -1 makes the first call with any real index load images.
		if (currentPattenIndex == patternIndex) {
			return;
		}
		currentPattenIndex = patternIndex;
		paperTexOriginal.resetImage();
		surfaceTex.resetImage();
		// An index outside 0 to PATTERN_MAX - 1 leaves both sprites reset with no image.
		if (patternIndex == 0) {
			surfaceTex.setImage("toilet.png");
			paperTexOriginal.setImage("toiletpaper.png");
		} else if(patternIndex > 0 && patternIndex < IThemeScene.PATTERN_MAX){
			surfaceTex.setImage("pattern_" + patternIndex + "_cy.png");
			paperTexOriginal.setImage("pattern_" + patternIndex + ".png");
		}
	}

	public CurveGeomData getCurveGeom() {
		return curveGeom;
	}

	public void move(float x, float y, float z) {
		xPosition = x;
		yPosition = y;
		zPosition = z;
	}

	public void reset() {
		cylinderGeom.changeRadius(19.8f);
		curveGeom.changeRadius(CylinderGeomData.CylinderRadius);
		curveGeom.changePaperLength(0);
	}

}
