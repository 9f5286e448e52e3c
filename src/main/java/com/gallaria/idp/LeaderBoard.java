/*
 * Keeps a ten-entry table of best times, in hundredths of a second with lower being better, in
 * static arrays; loadScores and saveScores map these to "score:name" strings under the keys rank0
 * to rank9. updateScore inserts a time in order and drops the last entry. A LeaderBoard sprite
 * shows the table: update reloads it and flags a redraw, and on the next draw drawScore paints the
 * rows into a bitmap, lays it over the paper background in a 512×512 render target and uses that
 * target's texture as its own image.
 */
package com.gallaria.idp;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;

import javax.microedition.khronos.opengles.GL10;

import net.alsavex.chaos.ChsGame;
import net.alsavex.chaos.ChsRender;
import net.alsavex.chaos.ChsRenderTarget;
import net.alsavex.chaos.ChsResourceManager;
import net.alsavex.chaos.ChsSprite;
import net.alsavex.chaos.ChsTexture;

public final class LeaderBoard extends ChsSprite {

	static public int RECORD_MAX = 10;
	static public String[] recordNames = new String[RECORD_MAX];
	static public long[] recordScores = new long[RECORD_MAX];
	static public String lastScore = "00'00\"00";
	/**
	 * Default for an empty slot; Long.MAX_VALUE sorts after any real time, and the drawing code
	 * skips it.
	 */
	static private final String INIT_RECORD = String.format("%d:unkown", Long.MAX_VALUE);

	private ChsSprite bg = null;
	private ChsSprite leaderBoardScore = null;
	private ChsRenderTarget renderTarget = null;
	private boolean isNeedUpdate = false;
	/**
	 * Scale from the background's width to the screen width.
	 */
	public float rate = 1;
	
	public LeaderBoard(){
		this.bg = ChsResourceManager.getInstance().getSprite("wgt/wgt_leaderboard_paper.png");
		float scrWidth = ChsRender.instance.screenWidth;
		this.rate = scrWidth/this.bg.width;
		this.bg.setScale(this.rate, this.rate);
		this.setSize(scrWidth, this.bg.height*this.rate);
		// Covers width/512 by height/512 of the 512×512 texture; the second coordinate is negated
		// here but positive for the score layer.
		this.setUVs(new float[]{0,0,this.width/512,-this.height/512});
		this.setAnchor(0, 0.5f);
		
		this.leaderBoardScore = this.bg.clone();
		this.leaderBoardScore.setUVs(new float[]{0,0,this.width/512,this.height/512});
		this.img = new ChsTexture();
		this.img.width = 512;
		this.img.height = 512;
		this.isNeedUpdate = true;
	}
	
	public static void loadScores(){
		for(int i=0;i<RECORD_MAX;++i){
			// Splits the stored string on ':' into the score and the name.
			String[] s = ChsGame.activeGame.setting.getString("rank"+i, INIT_RECORD).split(":");
			LeaderBoard.recordScores[i] = Long.parseLong(s[0]);
			LeaderBoard.recordNames[i] = s[1];
		}

	}
	
	public static void saveScores(){
		SharedPreferences.Editor edit = ChsGame.activeGame.setting.edit();
		for(int i=0;i<RECORD_MAX;++i){
			String record = String.format("%d:%s", LeaderBoard.recordScores[i],LeaderBoard.recordNames[i]);
			edit.putString("rank"+i, record);
		}
		edit.commit();
	}
	
	public static boolean isGotIntoTop(long newScore){
		// Ties qualify: a new time equal to the tenth entry counts.
		return LeaderBoard.recordScores[RECORD_MAX-1] >= newScore;
	}
	
	public static void updateScore(long newScore, String name){
        int j;
        // Walks up from the second-to-last slot, shifting worse entries down one. With 100, 200
        // and 300 at the top and 250 new, 300 moves to slot 3 and 250 lands in slot 2. A new time
        // equal to an existing one goes below it.
        for (j = RECORD_MAX-2; j >= 0; j--) {
        	if (LeaderBoard.recordScores[j] <= newScore) {
        		LeaderBoard.recordScores[j+1] = newScore;
        		LeaderBoard.recordNames[j+1] = name;
                break;
            }else{
            	LeaderBoard.recordScores[j+1] = LeaderBoard.recordScores[j];
            	LeaderBoard.recordNames[j+1] = LeaderBoard.recordNames[j];
            }
        }
        // Reached only when the new time beats every entry.
        if(j==-1){
        	LeaderBoard.recordScores[0] = newScore;
        	LeaderBoard.recordNames[0] = name;
        }
	}
	
	public void update(){
		loadScores();
		this.isNeedUpdate = true;
	}

	private void drawScore(final GL10 gl){
		// Text goes into its own bitmap, which is uploaded to a temporary GL texture for the score
		// layer and deleted once the layers are composed.
		Bitmap bmp = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		if(ChsResourceManager.getInstance().getDensity() == DisplayMetrics.DENSITY_MEDIUM){
			paint.setTextSize(18);
		}else{
			paint.setTextSize(28);
		}		
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = fm.descent-fm.top;
		float width = ChsRender.instance.screenWidth;
		for(int i = 0; i < RECORD_MAX; i++){

			int rank = i+1;
			// Rows are one text height apart, with the first baseline one text height down.
			float y = textHeight*(rank);

			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(rank+".", width*0.10f, y, paint);

			long timeScore = recordScores[i];
			// Empty slots show only their rank.
			if(timeScore != Long.MAX_VALUE){
				// For example, 7530 decodes to 1, 15 and 30, shown as 01'15"30.
				long minute = timeScore/6000;
				long second = timeScore/100 - 60*minute;
				long centisecond = timeScore - second*100 - minute*6000;
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(String.format("%02d'%02d\"%02d",minute,second,centisecond), width*0.13f, y, paint);
				
				paint.setTextAlign(Paint.Align.RIGHT);
				String name = NameInputer.getFilterMaxText(recordNames[i]);
				canvas.drawText(name, width*0.95f, y, paint);
			}
		}
		
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		bmp.recycle();
		this.leaderBoardScore.img.texutureId = ids[0];
		
		this.renderTarget = ChsResourceManager.getInstance().createRenderTarget(512,512);
		this.img.texutureId = this.renderTarget.texutureId;
		this.renderTarget.begin(gl);
			this.bg.drawNode(gl);
			this.leaderBoardScore.drawNode(gl);
		this.renderTarget.end(gl);
		this.isNeedUpdate = false;
		
		gl.glDeleteTextures(1, ids, 0);
	}
		
	@Override
	public void draw(final GL10 gl){
		// The texture is rebuilt here, on the GL thread, only after construction or update has set
		// the flag.
		if (this.isNeedUpdate){
			this.drawScore(gl);
		}
		super.draw(gl);
	}
	
	static String scoreTimeToString(long timeScore){
		String s;
		// Empty slots read "init".
		if(timeScore == Long.MAX_VALUE){
			s = "init";
		}else{
			long minute = timeScore/6000;
			long second = timeScore/100 - 60*minute;
			long centisecond = timeScore - second*100 - minute*6000;
			s = String.format("%02d'%02d\"%02d",minute,second,centisecond);
		}
		return s;
	}
}
