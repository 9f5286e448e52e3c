/*
 * Holds a GL texture id with its pixel size; bind makes it the current 2D texture and sets linear
 * min and mag filtering on every call.
 */
package net.alsavex.chaos;

import javax.microedition.khronos.opengles.GL10;

public class ChsTexture {
	public int texutureId;
	public float width;
	public float height;
	
	public void bind(GL10 gl){
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texutureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	}
}
