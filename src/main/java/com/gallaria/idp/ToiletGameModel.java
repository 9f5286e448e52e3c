/*
 * Draws the toilet-roll model during play, plus a strip of paper that shows while a timer is
 * positive. updatePaperTex draws paperTexOriginal, flipped on y, into a render target that becomes
 * paperTex; draw runs it lazily whenever setPattern or updateAmend has raised the flag. update
 * counts the strip timer down and stores the radius that drawPaper uses to place the strip against
 * the roll. draw pushes and pops the modelview matrix, and drawPaper also saves the texture matrix
 * and returns to modelview mode.
 */
package com.gallaria.idp;

import javax.microedition.khronos.opengles.GL10;

import net.alsavex.chaos.ChsRenderTarget;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSprite;

/**
 * 这个ToiletModel是游戏进行时候用的ToiletModel，管理两个各自独立的RenderTarget
 */
public final class ToiletGameModel extends ToiletModel
{
	private static final float TEAROFF_ANIM_TIME = 0.5f;																//在上拉纸的时候会有纸飞起来的动画，持续时间为 TEAROFF_ANIM_TIME
	
	/**
	 * 一个RenderTarget用来渲染剩余的卫生纸，另一个用来渲染飞起来的纸。
	 */
	private ChsRenderTarget renderTarget;																				//为ToiletModel提供卫生纸Texture的渲染到RenderTarget实现。
	private ChsRenderTarget renderTarget2;																				//为上拉过程中飞起来的纸Texture提供渲染工具
	private boolean isNeedUpdatePaperTex;																				//需要更新卫生纸Texture的标志符，每次setPattern都需要重新渲染
	
	private TearPaperGeomData paperGeom = new TearPaperGeomData();														//飞起来的纸的几何数据
	private float currentRadius;																						//纸当前的半径，决定了飞起来的纸的位置
	
	/**
	 * 随旋转角度递减，降到0以下时重新渲染卫生纸贴图。
	 */
	private float amendThreshold = 0.0f;
	
	/**
	 * 显示飞出的纸的时间
	 */
	private float showTearPaperTimer = 0.0f;
	
	public ToiletGameModel()
	{
		// The flying strip is a 50 by 50 quad.
		paperGeom.init(50.0f, 50.0f);
	}

	@Override
	public void setPattern(int patternIndex)
	{
		super.setPattern(patternIndex);
		isNeedUpdatePaperTex = true;
	}
	
	@Override
	public void draw(GL10 gl)
	{
		if (isNeedUpdatePaperTex)
		{
			updatePaperTex(gl);
			isNeedUpdatePaperTex = false;
		}
		gl.glPushMatrix();
		//绕Y轴转多少度（角度制）
		gl.glRotatef(0.0f, 0.0f, 1.0f, 0.0f);
		//绕Z轴转多少度（角度制）
		gl.glRotatef(0.0f, 0.0f, 0.0f, 1.0f);
		//绕X轴转多少度（角度制）
		gl.glRotatef(0.0f, 1.0f, 0.0f, 0.0f);
		gl.glTranslatef(xPosition, yPosition, zPosition);
		
		drawCylinder(gl);
		drawCurve(gl);
		drawPaper(gl);
		gl.glPopMatrix();
	}
	
	public void drawPaper(GL10 gl)
	{
		if (showTearPaperTimer <= 0.0f)
		{
			return;
		}
		
		gl.glPushMatrix();
		gl.glRotatef(90f, 0.0f, 1.0f, 0.0f);		//90° Rotate
		float yCorrection = 50f;				//correction distance
		// At a timer of 0.5 the offset is 0 and y is -50; at 0.1 the offset is 20 and y is -70, so
		// the strip moves down as the timer runs out.
		float yOffset = (0.5f - showTearPaperTimer) * 50f;						//time offset value
		float y = -(yCorrection + yOffset);
		// The extra 0.1 puts the strip just outside the roll surface, so the two are not drawn at
		// the same depth.
		gl.glTranslatef(0.0f, y, currentRadius + 0.1f);
		renderTarget2.bind(gl);
		
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// Halving u cancels the strip's horizontal repeat of 2, so the strip spans one texture
		// width.
		gl.glScalef(0.5f, 1.0f, 0.0f);
		paperGeom.draw(gl);
		gl.glPopMatrix();							//restore texture matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		gl.glPopMatrix();
	}

	/**
	 * Must be called each frame so the strip timer runs down and the strip follows the current
	 * roll radius.
	 */
	public void update(float dt, float radius)
	{
		if (showTearPaperTimer > 0.0f)
		{
			showTearPaperTimer -= dt;
		}
		currentRadius = radius;
	}
	
	/**
	 * 按旋转角度递减amendThreshold，降到0以下时标记需要重新渲染卫生纸贴图
	 * @param rotationAngle 本次旋转的角度
	 */
	public void updateAmend(float rotationAngle)
	{
		if (amendThreshold > 0.0f)
		{
			amendThreshold -= rotationAngle;
			if (amendThreshold <= 0.0f)
			{
				isNeedUpdatePaperTex = true;
			}
		}
	}
	
	private void updatePaperTex(GL10 gl)
	{
		if (renderTarget == null)
		{
			// Both targets match paperTexOriginal in size and are created on the first update
			// only; paperTex then points at the first target from that call onward.
			renderTarget = ChsResourceManager.getInstance().createRenderTarget(paperTexOriginal.width, paperTexOriginal.height);
			paperTex = renderTarget;
		}
		if (renderTarget2 == null)
		{
			renderTarget2 = ChsResourceManager.getInstance().createRenderTarget(paperTexOriginal.width, paperTexOriginal.height);
		}
		ChsSprite paperSprite = paperTexOriginal.clone();
		paperSprite.setAnchor(0.5f, 0.5f);
		// Centred in a target of the same size, so the sprite covers it; the Y flip is applied
		// before drawing into the target.
		paperSprite.setPosition(paperTexOriginal.width * 0.5f, paperTexOriginal.height * 0.5f);
		paperSprite.setFlip(ChsSprite.Flip.FLIP_Y);
		renderTarget.begin(gl);
		paperSprite.drawNode(gl);
		renderTarget.end(gl);
	}
}
