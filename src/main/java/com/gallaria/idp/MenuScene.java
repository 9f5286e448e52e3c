/*
 * Base for menu scenes that share one static ToiletMenuModel, created by the first init and reused
 * afterwards; each entry reapplies the saved "Pattern" setting, resets and places the model and
 * attaches it to root3d, and each exit detaches it.
 */
package com.gallaria.idp;

public class MenuScene extends BaseScene {
	
	static ToiletMenuModel toiletMenuModel = null;
	@Override
	public void init() {
		super.init();
		if(null == toiletMenuModel){
			toiletMenuModel = new ToiletMenuModel();
		}
	}
	
	@Override
    public void onEnter() {
		super.onEnter();
		
		int id = setting.getInt("Pattern", 0);

		toiletMenuModel.setPattern(id);
		toiletMenuModel.getCurveGeom().changePaperLength(0);
		toiletMenuModel.isVisible = true;
		toiletMenuModel.move(0, 10, 0);
		toiletMenuModel.updateCurve(rotationAngle, scrollAmount, 1, 1);
		// scrollAmount is multiplied by 2π (6.283185) before it is passed on.
		toiletMenuModel.updateCylinder(scrollAmount * 6.283185f);
		
		root3d.addChild(toiletMenuModel);
	}
	
	@Override
	public void onExit() {
		
		toiletMenuModel.isVisible = false;
		root3d.removeChild(toiletMenuModel);
		
		super.onExit();
		
		
	}
	
	/**
	 * Only reapplies the saved pattern; the base onResume is not called.
	 */
	@Override
	public void onResume(){
		int id = setting.getInt("Pattern", 0);
		toiletMenuModel.setPattern(id);
	}
}
