/*
 * Sprite that shows a player name over a background image, as one texture built in a 512×128
 * render target. Setting text through the static updateText raises a volatile flag. The next draw
 * on the GL thread renders the name into a bitmap, uploads it and draws background plus text into
 * the target, whose texture becomes this sprite's image. While visible it listens for touches, and
 * a release inside its bounds sends message 5 to the activity.
 */
package com.gallaria.idp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.khronos.opengles.GL10;

import net.alsavex.chaos.ChsPoint;
import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.ChsRenderTarget;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSprite;
import net.alsavex.chaos.ChsTexture;
import net.alsavex.chaos.ChsTouchEmitter;

public class NameInputer extends ChsSprite implements View.OnTouchListener{

	final static int MAX_TEXT_LENGTH = 10;
	
	static volatile boolean isNeedUpdate = false;
	static volatile String text;
	
	private ChsSprite bg = null;
	private ChsSprite name = null;
	
	public float rate = 1;
	
	/**
	 * Static so the text can be set from elsewhere. The texture is rebuilt in the next draw, where
	 * a GL context is available. The text is set before the flag, which the draw clears before it
	 * reads the text, so no name set meanwhile is lost.
	 */
	static void updateText(String text){
		Log.i("NameInputer", "updateText");
		NameInputer.text = text;
		NameInputer.isNeedUpdate = true;
	}
	
	private ChsRenderTarget renderTarget = null;
	
	public void init(){
		
		bg = ChsResourceManager.getInstance().getSprite("wgt/wgt_name_input.png");
		
		final float scrWidth = ChsRender.instance.screenWidth;
		// Scales the background to the screen width; for example, a 480-wide screen and a 320-wide
		// image give 1.5.
		rate = scrWidth/bg.width;
		
		bg.setScale(rate, rate);
		
		this.setSize(scrWidth, bg.height*rate);
		
		// The UVs cover only the used part of the 512×128 target; this sprite and the text sprite
		// use opposite signs for v.
		this.setUVs(new float[]{
			0,0, 
			width/512f,-height/128f
		});
		
		name = bg.clone();
		name.setUVs(new float[]{
			0,0, 
			width/512f,height/128f
		});
		
		renderTarget = ChsResourceManager.getInstance().createRenderTarget(512, 128);
		img = new ChsTexture();
		img.width = 512;
		img.height = 128;
		
		// Forces a texture build on the first draw.
		isNeedUpdate = true;
	}
	
	private void update(GL10 gl){
		Log.i("NameInputer", "update");
		// Cleared before the text is read, so a call to updateText during this build raises it
		// again.
		NameInputer.isNeedUpdate = false;
		Bitmap bmp = Bitmap.createBitmap(512, 128, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas();
		c.setBitmap(bmp);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);		
		paint.setColor(Color.WHITE);
		if (ChsResourceManager.getInstance().getDensity() == DisplayMetrics.DENSITY_MEDIUM)
			paint.setTextSize(18f);
		else
			paint.setTextSize(28f);
		Paint.FontMetrics fm = paint.getFontMetrics();
		paint.setTextAlign(Paint.Align.LEFT);
		
		String name = getFilterMaxText(NameInputer.text);
		
		// Text starts at 30% of the sprite width, with its baseline at half the height plus the
		// descent.
		c.drawText(name, width*0.3f, height/2 + fm.descent, paint);
		
		//update font texture
		int[] textureIds= new int[1];
		gl.glGenTextures(1, textureIds, 0);	
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		
		this.name.img.texutureId = textureIds[0];
		
		bmp.recycle();
		
		// Background and text are drawn into the target before the temporary texture is deleted,
		// because this draw reads that texture.
		renderTarget.begin(gl);
		bg.drawNode(gl);
		this.name.drawNode(gl);
		renderTarget.end(gl);
		
		img.texutureId = renderTarget.texutureId;
		gl.glDeleteTextures(1, textureIds, 0);
	}
	
	@Override
	public void draw(GL10 gl) {

		if(NameInputer.isNeedUpdate){
			update(gl);
		}
		super.draw(gl);
	}
	
	/**
	 * Touchability follows visibility, and the listener is registered or removed to match.
	 */
	public void setVisible(boolean isVisible){
		this.isVisible = isVisible;
		this.isTouchable = this.isVisible;
		
		if(this.isTouchable){
			ChsTouchEmitter.addListener(this);
		}else{
			ChsTouchEmitter.removeListener(this);
		}
	}
	
	private boolean isTouchable = false;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(!isTouchable) return false;
		float x = event.getX();
		float y = event.getY();
		
		ChsPoint pt = screenToLocal(x, y);
		x = pt.x;
		y = pt.y;
		
		boolean bIsInside = isInside(x,y);
		
		// Only a release is acted on; down and move events are still consumed.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if(bIsInside){
					ADragPaperActivity.app.sendMessToMe(5);
				}
			break;
		}
		
		return true;
	}
	
	/**
	 * Axis-aligned box test: with origin (240,100), anchor (0.5,0.5) and size 480×80, the box
	 * spans x 0 to 480 and y 60 to 140.
	 */
	protected boolean isInside(float x, float y){
		//FIXME: rotation?
		float realWidth = width;
		float realHeight = height;
		float lbX = origin.x-anchor.x*realWidth;
		float lbY = origin.y-anchor.y*realHeight;
		
		if(x < lbX) return false;
		if(x > lbX + realWidth) return false;
		if(y < lbY) return false;
		if(y > lbY + realHeight) return false;
		return true;
	}
	
	/**
	 * Strings of MAX_TEXT_LENGTH (10) or more characters become their first 9 plus "...", so a
	 * 10-character name grows to 12 characters and a 15-character one shrinks to 12.
	 */
	static String getFilterMaxText(String str){
		if(str.length() < MAX_TEXT_LENGTH)
			return str;
		str = str.substring(0, MAX_TEXT_LENGTH-1);
		str += "...";
		return str;
	}
	
}
