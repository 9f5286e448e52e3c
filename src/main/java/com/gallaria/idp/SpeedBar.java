/*
 * Shows a power bar made of four child sprites and runs a warning timer that ends in a tear-off
 * signal. init fetches the sprites and records the power texture's x origin and width; reset
 * empties the bar; setPower is called with a power value and a frame time, trims the power texture
 * from the left, and advances the warning state. shouldTearOff reports the outcome of the latest
 * setPower call, and draw itself draws nothing.
 */
package com.gallaria.idp;

import javax.microedition.khronos.opengles.GL10;

import net.alsavex.chaos.ChsRect;
import net.alsavex.chaos.ChsRenderNode;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSprite;

public final class SpeedBar extends ChsRenderNode
{
	/**
	 * Power above 0.8 starts the warning; WARING_TIME, 0.25, is how long it runs before tear-off,
	 * in the same unit as dt.
	 */
	private static float WARNING_POWER = 0.8f;
	private static float WARING_TIME = 0.25f;
	
	boolean shouldTearOff;
	boolean isWarning;
	float restWarningTime;
	
	float powerTextureRectX;
	float powerTextureRectY;
	float powerTextureRectWidth;
	float powerTextureRectHeight;
	float powerPositionLeft;
	float powerPositionTop;
	
	
	ChsSprite barBackground;
	ChsSprite barWarning;
	ChsSprite barPower;
	ChsSprite barCalibration;
	
	@Override
	public void draw(GL10 gl)
	{
		
	}

	/**
	 * 初始化bar上每一个sprite，并把它们装载到node树上
	 */
	public void init()
	{
		barBackground = ChsResourceManager.getInstance().getSprite("wgt/wgt_speedbar_background.png");
		barWarning = ChsResourceManager.getInstance().getSprite("wgt/wgt_speedbar_warning.png");
		barPower = ChsResourceManager.getInstance().getSprite("wgt/wgt_speedbar_power.png");
		barCalibration = ChsResourceManager.getInstance().getSprite("wgt/wgt_speedbar_calibration.png");
		
		powerTextureRectX = barPower.getTextureRect().origin.x;
		powerTextureRectWidth = barPower.width;
		powerPositionLeft = barPower.origin.x;
		
		addChild(barWarning);
		addChild(barBackground);
		addChild(barPower);
		addChild(barCalibration);
	}
	
	/**
	 * 重置bar
	 */
	public void reset()
	{
		isWarning = false;
		shouldTearOff = false;
		restWarningTime = 0;
		barWarning.isVisible = false;
		// A zero-width rect whose left edge is at the right end of the texture, so no power shows.
		ChsRect rect = new ChsRect(powerTextureRectX + powerTextureRectWidth, barPower.getTextureRect().origin.y, 0, barPower.getTextureRect().size.height);
		barPower.setTextureRect(rect);
	}
	
	/**
	 * 更新bar显示
	 * power超过WARNING_POWER时显示警告，持续WARING_TIME后进入扯纸状态
	 */
	public void setPower(float power, float dt)
	{
		if (power > 1.0f)
		{
			power = 1.0f;
		}
		if (power < 0)
		{
			power = 0;
		}
		//改变power的位置大小
		ChsRect rect = new ChsRect(powerTextureRectX + (1.0f - power) * powerTextureRectWidth, barPower.getTextureRect().origin.y, powerTextureRectWidth * power, barPower.getTextureRect().size.height);
		barPower.setTextureRect(rect);
		
		//warning状态切换
		shouldTearOff = false;
		if (power > WARNING_POWER && !isWarning)//进入warning状态、显示警告、restTime初始化
		{
			isWarning = true;
			restWarningTime = WARING_TIME;
			barWarning.isVisible = true;
		}
		else if (power < WARNING_POWER && isWarning)//离开warning状态、隐藏警告
		{
			isWarning = false;
			restWarningTime = 0;
			barWarning.isVisible = false;
		}
		// Example with power held at 0.9 and dt 0.1: the first call sets 0.25 and counts down to
		// 0.15, then 0.05, then -0.05, and the fourth call fires tear-off and clears isWarning. A
		// fifth high call starts the warning again; a power of exactly 0.8 changes no state.
		if(restWarningTime <= 0 && isWarning){//扯纸状态
			
			isWarning = false;
			restWarningTime = 0;
			barWarning.isVisible = false;
			shouldTearOff = true;
		}
		else if(isWarning){
			//警告状态下 restTime递减
			restWarningTime = restWarningTime - dt;
		}
	}
	/**
	 * 判断当前帧bar状态是否为扯纸状态
	 */
	public boolean shouldTearOff()
	{
		return shouldTearOff;
	}

	/**
	 * The anchor is passed to all four sprites rather than set on the node, so this must run after
	 * init, while the sprites exist.
	 */
	@Override
	public void setAnchor(float x, float y)
	{
		barBackground.setAnchor(x, y);
		barWarning.setAnchor(x, y);
		barPower.setAnchor(x, y);
		barCalibration.setAnchor(x, y);
	}
	
}
