package net.alsavex.chaos;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * A texture that can be drawn into through a framebuffer object. Between begin and end, nodes draw
 * into it with a 2D projection of its own size, origin at the top left as on the screen.
 */
public class ChsRenderTarget extends ChsTexture {
	private int framebufferId;
	
	ChsRenderTarget(GL10 gl, float width, float height){
		this.width = width;
		this.height = height;
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		texutureId = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texutureId);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, (int) width, (int) height, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		
		GL11ExtensionPack ext = (GL11ExtensionPack) gl;
		ext.glGenFramebuffersOES(1, ids, 0);
		framebufferId = ids[0];
		ext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebufferId);
		ext.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, texutureId, 0);
		ext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
	}
	
	public void begin(GL10 gl){
		((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebufferId);
		gl.glViewport(0, 0, (int) width, (int) height);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		ChsRender.instance.setPassState(gl, false);
	}
	
	/**
	 * Returns to the screen, its projection and the state of the pass that was being drawn.
	 */
	public void end(GL10 gl){
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
		((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
		ChsRender render = ChsRender.instance;
		gl.glViewport(0, 0, render.screenWidth, render.screenHeight);
		render.setPassState(gl, render.is3DPass);
	}
}
