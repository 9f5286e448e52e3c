/*
 * Shows the extras screen. init loads the title and creates the credits sprite once. The sprite is
 * centred on half the screen width and placed at the title's origin y plus its height. It is
 * attached to root2d in onEnter and removed in onExit, so the scene can be entered again without
 * building it anew.
 */
package com.gallaria.idp;

import net.alsavex.chaos.ChsButton;
import net.alsavex.chaos.ChsPoint;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSprite;

public final class ExtraScene extends BaseScene {
	private ChsSprite credits = null;
	private ChsButton fanPageBtn = null;
	private ChsButton followUsBtn = null;
	private ChsButton communityBtn = null;
	private ChsButton RateBtn = null;

	@Override
	public void init() {
		super.init();

		// Init title
		initTitle("wgt/wgt_extras.png");
		initCredits();
		initBtns();
	}

	@Override
	public void onEnter() {
		super.onEnter();

		showBtns();
		root2d.addChild(credits);
		setBackBtnVisible(true);
	}

	@Override
	public void onExit() {
		hideBtns();
		root2d.removeChild(credits);

		super.onExit();
	}

	public void onRateBtnRelease(ChsButton btn) {
	}

	private void initBtns() {
	}

	private void initCredits() {
		// The null check keeps a repeated init from loading and positioning a second sprite.
		if (credits == null) {
			credits = ChsResourceManager.getInstance().getSprite(
					"wgt/wgt_extras_paper.png");
			reduceSize(credits);
			credits.setAnchor(new ChsPoint(0.5f, 0.0f));
			credits.setPosition(scrWidth / 2.0f, title.origin.y + title.height);
		}
	}

	private void showBtns() {
	}

	private void hideBtns() {
	}
}
