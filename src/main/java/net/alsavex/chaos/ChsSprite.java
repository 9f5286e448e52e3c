/*
 * Draws a textured, tinted rectangle using OpenGL ES 1.x client arrays. The setters (setImage,
 * setSize, setTextureRect, setUVs, setColor, setFlip) only store values and raise dirty flags.
 * draw then rebuilds the vertex, color and texture-coordinate buffers whose flags are set, points
 * GL at them and draws a four-vertex triangle strip. Textures come from ChsResourceManager by file
 * name or resource id, and resetImage hands back whichever one was loaded.
 */
package net.alsavex.chaos;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ChsSprite extends ChsRenderNode{
	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
	public float width;
	public float height;
	/**
	 * Texture region as u0, v0, u1, v1, each a fraction of the texture size; all zeros until
	 * setImage, setUVs or setTextureRect runs.
	 */
	private float[] uvs = new float[4];
	public ChsTexture img;
	private float r = 1f,g = 1f,b = 1f,a = 1f;
	private FloatBuffer uvBuffer;
	/**
	 * Starts true so the first draw builds uvBuffer.
	 */
	private boolean isUVUpdated = true;
	/**
	 * textureName and resourceID record which key loaded img, so resetImage can release it; null
	 * and -1 mean none.
	 */
	private String textureName = null;
	private int resourceID = -1;
	private Flip flipFlag;


	public enum Flip{
		NO_FLIP,
		FLIP_X,
		FLIP_Y,
		FLIP_X_Y;
	}
	
	@Override
	public ChsSprite clone(){
		ChsSprite spr = new ChsSprite();
		spr.setSize(this.width, this.height);
		spr.setAnchor(anchor.x, anchor.y);
		spr.setScale(this.scale.x, this.scale.y);
		spr.setPosition(origin.x, origin.y);
		spr.r = this.r;
		spr.g = g;
		spr.b = b;
		spr.a = a;
		spr.flipFlag = this.flipFlag;
		spr.depth = this.depth;
		spr.flipFlag = flipFlag;
		spr.img = new ChsTexture();
		spr.img.width = this.img.width;
		spr.img.height = this.img.height;
		spr.img.texutureId = this.img.texutureId;
		spr.resourceID = this.resourceID;
		spr.textureName = this.textureName;
		//copy uvs's content to spr.uvs
		System.arraycopy(this.uvs, 0, spr.uvs, 0, spr.uvs.length);
		return spr;
	}
	
	public void resetImage(){
		if(resourceID >= 0){
			ChsResourceManager.getInstance().releaseTexture(resourceID);
			resourceID = -1;
		}
		
		if(textureName != null){
			ChsResourceManager.getInstance().releaseTexture(textureName);
			textureName = null;
		}
	}
	
	/**
	 * After this the sprite cannot be drawn, because draw and its helpers read anchor and uvs.
	 */
	public void release(){
		origin = null;
		anchor = null;
		uvs = null;
		if (vertexBuffer != null)
			((Buffer) vertexBuffer).clear();
		vertexBuffer = null;
		if (colorBuffer != null)
			((Buffer) colorBuffer).clear();
		colorBuffer = null;
		if (uvBuffer != null)
			((Buffer) uvBuffer).clear();
		uvBuffer = null;
	}
	
	
	public void bind(GL10 gl){
		img.bind(gl);
	}
	
	public void setSize(ChsSize size){
		setSize(size.width,size.height);
	}
	
	public void setSize(float w,float h){
		isPositionUpdated =true;
		width = w;
		height = h;
	}
	
	
	
	/**
	 * A null size makes the sprite take the texture's pixel size. The anchor and uvs are set after
	 * the size, and all three are read together at the next draw.
	 */
	public void setImage(String f,ChsSize size,ChsPoint p,float[] uvs){
		textureName = f;
		img = ChsResourceManager.getInstance().loadTexture(f);
		if(size == null){
			setSize(img.width, img.height);
		}
		else{
			setSize(size);
		}
		setAnchor(p);
		setUVs(uvs);
	}
	
	public void setImage(int resId, ChsSize size, ChsPoint p, float[] uvs) {		
		resourceID = resId;
		img = ChsResourceManager.getInstance().loadTexture(resId);
		if(size == null){
			setSize(img.width, img.height);
		}
		else{
			setSize(size);
		}
		setAnchor(p);
		setUVs(uvs);
	}
	
	/**
	 * Uses the whole texture, uvs 0,0,1,1.
	 */
	public void setImage(String f,ChsSize size,ChsPoint p){
		setImage(f,size,p,new float[]{0,0,1,1});
	}
	
	public void setImage(int id,ChsSize size,ChsPoint p){
		setImage(id,size,p,new float[]{0,0,1,1});
	}
	
	/**
	 * Anchor (0,0) gives vertices from 0 to width and height, so the quad's corner sits at the
	 * node's local origin.
	 */
	public void setImage(String f,ChsSize size){
		ChsPoint p = new ChsPoint(0,0);
		setImage(f,size,p);
	}
	
	public void setImage(int id,ChsSize size){
		ChsPoint p = new ChsPoint(0,0);
		setImage(id,size,p);
	}
	
	public void setImage(String f){
		setImage(f,null);
	}
	
	public void setImage(int id){
		setImage(id,null);
	}
	
	public float[] getUVs(){
		return uvs;
	}
	
	/**
	 * Turns a pixel rectangle into texture fractions and resizes the sprite to match. On a 256x128
	 * texture, origin (64,32) with size (32,32) gives uvs 0.25, 0.25, 0.375, 0.5 and a 32x32
	 * sprite.
	 */
	public void setTextureRect(ChsRect rect){
		ChsPoint origin = rect.origin;
		ChsSize size = rect.size;
		uvs[0] = origin.x / this.img.width; //u0
		uvs[1] = origin.y / this.img.height; //v0
		uvs[2] = (origin.x + size.width) / this.img.width;  //u1
		uvs[3] = (origin.y + size.height) / this.img.height; //v1
		width = size.width;
		height = size.height;
		isPositionUpdated = true;
		isUVUpdated = true;
	}
	
	public ChsRect getTextureRect(){
		// Inverse of setTextureRect: the origin comes from u0 and v0 times the texture size, and
		// the size comes from the sprite's width and height.
		return new ChsRect(img.width * uvs[0],img.height * uvs[1],width, height);
	}
	
	public void setUVs(float[] uvs){
		// Any array whose length is not 4 falls back to the full texture.
		if(uvs.length == 4){
			this.uvs[0] = uvs[0];
			this.uvs[1] = uvs[1];
			this.uvs[2] = uvs[2];
			this.uvs[3] = uvs[3];
		}
		else{
			this.uvs[0] = 0;this.uvs[1]=0;
			this.uvs[2] = 1;this.uvs[3]=1;
		}
		isUVUpdated  = true;
	}
	
	public float getAlpha(){
		return a;
	}
	
	public void setAlpha(float alpha){
		isColorUpdated = true;
		this.a = alpha;
	}
	
	public void setColor(float r,float g, float b, float a){
		isColorUpdated = true;
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
	
	@Override
	public void draw(GL10 gl) {	
		// Each buffer is rebuilt only when its flag is set, so a sprite that has not changed
		// reuses the previous frame's arrays; the position and color flags are inherited from
		// ChsRenderNode.
		updateVertexBuffer();
		updateColorBuffer();
		updateUVBuffer();
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); 
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
		img.bind(gl);
		// Four vertices drawn as a strip form two triangles covering the quad.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private void updateVertexBuffer(){
		if(isPositionUpdated){
			isPositionUpdated = false;
			// The anchor is a fraction of the size. With anchor (0.5,0.5) and width 100, x runs
			// from -50 to 50, centring the quad on the node's position.
			float x0 = -anchor.x * width;
			float y0 = -anchor.y * height;
			float x1 = (1 - anchor.x) * width;
			float y1 = (1 - anchor.y) * height;
			
			// The corner order (x0,y0), (x0,y1), (x1,y0), (x1,y1) must match the UV order in
			// updateUVBuffer, vertex by vertex.
			float[] vertex = new float[]{
					x0,y0,0,   x0,y1,0   ,x1,y0,0,    x1,y1,0
			};
			
			// A direct buffer in native byte order, at 4 bytes per float, is used because GL reads
			// client arrays from native memory; resetting position to 0 makes GL read from the
			// start.
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertex.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			vertexBuffer = vbb.asFloatBuffer();
			vertexBuffer.put(vertex);
			((Buffer) vertexBuffer).position(0);
		}
	}
	
	private void updateColorBuffer(){
		if(isColorUpdated){
			isColorUpdated = false;
			float[] color = new float[]{
					r,g,b,a,  r,g,b,a, r,g,b,a,  r,g,b,a
			};
			
			ByteBuffer cbb = ByteBuffer.allocateDirect(color.length * 4);
			cbb.order(ByteOrder.nativeOrder());
			colorBuffer = cbb.asFloatBuffer();
			colorBuffer.put(color);
			((Buffer) colorBuffer).position(0);
		}
	}

	public void setFlip(Flip flip) {
		flipFlag = flip;
		isUVUpdated = true;
	}
	
	private void updateUVBuffer(){
		if(isUVUpdated){
			isUVUpdated = false;
			float[] uv = new float[]{
					uvs[0],uvs[1],   uvs[0],uvs[3],   uvs[2],uvs[1],    uvs[2],uvs[3]
			};
			
			// FLIP_X swaps u0 and u1 on every vertex, FLIP_Y swaps v0 and v1, and FLIP_X_Y does
			// both.
			if(flipFlag == Flip.FLIP_X || flipFlag == Flip.FLIP_X_Y){
				uv[0] = uvs[2];
				uv[2] = uvs[2];
				uv[4] = uvs[0];
				uv[6] = uvs[0];
			}
			
			if(flipFlag == Flip.FLIP_Y || flipFlag == Flip.FLIP_X_Y){
				uv[1] = uvs[3];
				uv[3] = uvs[1];
				uv[5] = uvs[3];
				uv[7] = uvs[1];
			}
			
			ByteBuffer cbb = ByteBuffer.allocateDirect(uv.length * 4);
			cbb.order(ByteOrder.nativeOrder());
			uvBuffer = cbb.asFloatBuffer();
			uvBuffer.put(uv);
			((Buffer) uvBuffer).position(0);
		}
	}
}
