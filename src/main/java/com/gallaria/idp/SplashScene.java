/*
 * Fades a splash image in, holds it for about two seconds, fades it out, then replaces itself with
 * "LoadScene" when frame buffers are supported, or else sits idle. update advances this state
 * machine one step per call. onEnter resets only step and applies the current alpha, so the fade
 * starts from wherever alpha was left.
 */
package com.gallaria.idp;

import android.util.Log;

import com.gallaria.idp.dena.R;

import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsScene;
import net.alsavex.chaos.ChsSceneManager;
import net.alsavex.chaos.ChsSprite;

public final class SplashScene extends ChsScene 
{
	private static final int SPLASH_TIME = 2000;
	/**
	 * Alpha changes by 0.1 on each update call, not per second, so each fade takes about ten calls
	 * whatever dt is.
	 */
	private static final float FADE_SPEED = 0.1f;
	private enum STEP {FADE_IN, SPLASH_SHOWING, FADE_OUT, GOTO_LOAD, IDLE};
	
	//====================scene stuff====================
	private ChsSprite splashImg = null;
	
	//===================================================
	private STEP step;
	private float alpha = 0.0f;
	/**
	 * Wall-clock milliseconds, taken when the hold starts and compared against SPLASH_TIME.
	 */
	private long showTime;
	
	@Override
	public void init()
	{
		splashImg = new ChsSprite();
		splashImg.setImage(R.drawable.splash);
	}
	
	@Override
	public void onEnter()
	{
		ADragPaperActivity.app.sendMessToMe(2);
		root2d.addChild(splashImg);
		splashImg.setColor(1.0f, 1.0f, 1.0f, alpha);
		step = STEP.FADE_IN;
	}
	
	@Override
	public void onExit() 
	{
		root2d.removeChild(splashImg);
		splashImg.resetImage();
	}

	@Override
	public void update(float dt)
	{
		switch(step)
		{
		case FADE_IN:
			alpha += FADE_SPEED;
			// Clamped to 1, since repeated float additions of 0.1 need not land exactly on 1.
			if (alpha >= 1.0f)
			{
				showTime = System.currentTimeMillis();
				step = STEP.SPLASH_SHOWING;
				alpha = 1.0f;
			}
			splashImg.setColor(1.0f, 1.0f, 1.0f, alpha);
			break;
			
		case SPLASH_SHOWING:
			if (System.currentTimeMillis() - showTime >= SPLASH_TIME)
			{
				step = STEP.FADE_OUT;
			}
			break;
			
		case FADE_OUT:
			alpha -= FADE_SPEED;
			if (alpha <= 0.0f)
			{
				alpha = 0.0f;
				step = STEP.GOTO_LOAD;
			}
			splashImg.setColor(1.0f, 1.0f, 1.0f, alpha);
			break;
			
		case GOTO_LOAD:
			Log.i("ADragPaperActivity", "go load");
			// Without frame-buffer support the scene moves to IDLE and never replaces itself.
			if (ChsResourceManager.getInstance().isFrameBufferSupported())
			{
				ADragPaperActivity.app.sendMessToMe(10);
				ChsSceneManager.getInstance().replaceScene("LoadScene");
			}
			else
			{
				ADragPaperActivity.app.sendMessToMe(12);
				step = STEP.IDLE;
			}
			
			break;
			
		case IDLE:
			break;
		}
	}

	@Override
	public void onResume() 
	{
		ADragPaperActivity.app.sendMessToMe(2);
	}
}
