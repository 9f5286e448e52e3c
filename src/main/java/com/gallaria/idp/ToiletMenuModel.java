/*
 * Draws the menu version of the roll: paperTexOriginal twice plus the "mainmenu.png" text,
 * rendered into one target that serves as paperTex. The target is rebuilt lazily in draw, before
 * the parent draws, whenever setPattern or setMenuOpacity has set the flag, so an opacity change
 * costs one re-render on the next frame.
 */
package com.gallaria.idp;

import javax.microedition.khronos.opengles.GL10;

import net.alsavex.chaos.ChsRenderTarget;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSprite;

/**
 * 菜单用的ToiletModel。
 */
public final class ToiletMenuModel extends ToiletModel
{
	private ChsSprite textSpr= null;
	private ChsRenderTarget renderTarget = null;
	
	/**
	 * 菜单文字的透明度
	 */
	private float menuOpacity = 1.0f;
	
	/**
	 * 需要重新绘制菜单贴图的标志
	 */
	private boolean needUpdateMenuTexture = true;
	
	public ToiletMenuModel()
	{
		
		//MainMenu文字
		textSpr = new ChsSprite();
		textSpr.setImage("mainmenu.png");
		textSpr.setAnchor(0.5f, 0.5f);
		textSpr.setPosition(textSpr.width / 2, textSpr.height / 2);
		textSpr.setFlip(ChsSprite.Flip.FLIP_Y);
		
		// The target is as wide as the text and twice as tall. With text size w by h, the paper
		// copies centre at (0.25w, 0.5h) and (0.75w, 0.5h), and the text centres at (0.5w, 0.5h).
		renderTarget = ChsResourceManager.getInstance().createRenderTarget(textSpr.width, textSpr.height * 2);
		paperTex = renderTarget;
	}
	
	@Override
	public void setPattern(int patternIndex)
	{
		super.setPattern(patternIndex);
		// Setting the current opacity again is what marks the texture for a rebuild after a
		// pattern change.
		setMenuOpacity(menuOpacity);	//sets needUpdateMenuTexture = true;
	}
	
	@Override
	public void draw(GL10 gl)
	{
		if (needUpdateMenuTexture)
		{
			updateMenuTexture(gl);
			needUpdateMenuTexture = false;
		}
		super.draw(gl);
	}
	
	public void setMenuOpacity(float opacity)
	{
		needUpdateMenuTexture = true;
		menuOpacity = opacity;
	}
	
	public float getMenuOpacity()
	{
		return menuOpacity;
	}
	
	private void updateMenuTexture(GL10 gl)
	{
		//把卫生纸贴图和菜单文字渲染到RenderTarget
		float width = renderTarget.width;
		float height = renderTarget.height;
		paperTexOriginal.setAnchor(0.5f, 0.5f);
		paperTexOriginal.setFlip(ChsSprite.Flip.FLIP_Y);
		
		renderTarget.begin(gl);
		paperTexOriginal.setPosition(width * 0.25f, height * 0.25f);
		paperTexOriginal.drawNode(gl);
		paperTexOriginal.setPosition(width * 0.75f, height * 0.25f);
		paperTexOriginal.drawNode(gl);
		textSpr.setAlpha(menuOpacity);
		// At opacity 0 the text is skipped, leaving only the two paper copies in the texture.
		if (menuOpacity > 0.0f)
		{
			textSpr.drawNode(gl);
		}
		renderTarget.end(gl);
	}
}
