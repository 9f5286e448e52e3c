/*
 * setString only stores the text and marks it stale. The next draw, on the GL thread, renders the
 * text into a bitmap of its size and uploads it into a texture. That texture is made on first use
 * and reused after that. Until a texture exists, nothing is drawn.
 */
package net.alsavex.chaos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A line of text in a font from the assets. The text is drawn with Canvas into the node's own
 * texture on the next draw, where a GL context is available.
 */
public class ChsBMFnt extends ChsSprite {
	private static final float TEXT_SIZE = 32f;
	
	private Paint paint = new Paint();
	private String text = "";
	private boolean isNeedUpdate = false;
	
	public void init(String fontName){
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(TEXT_SIZE);
		// If init has not run, the text is drawn with Paint's default settings.
		paint.setTypeface(Typeface.createFromAsset(ChsGame.activeGame.activity.getAssets(), fontName));
	}
	
	public void setString(String text){
		this.text = text;
		isNeedUpdate = true;
	}
	
	@Override
	public void draw(GL10 gl){
		if(isNeedUpdate){
			updateTexture(gl);
		}
		if(img != null){
			super.draw(gl);
		}
	}
	
	private void updateTexture(GL10 gl){
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Width and height stay at least 1 because Bitmap.createBitmap rejects 0, so an empty
		// string gives a 1x1 texture. With ascent -30 and descent 8, the height is 38 and the
		// baseline sits at y=30.
		int w = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int h = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawText(text, 0, -fm.ascent, paint);
		
		if(img == null){
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			img = new ChsTexture();
			img.texutureId = ids[0];
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, img.texutureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		bmp.recycle();
		
		img.width = w;
		img.height = h;
		setSize(w, h);
		setUVs(new float[]{0, 0, 1, 1});
		isNeedUpdate = false;
	}
}
