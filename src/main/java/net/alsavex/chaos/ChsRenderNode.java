package net.alsavex.chaos;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node of the scene graph. origin is in the space of the parent, anchor is a fraction of the
 * node's size, and scale applies to the node and its children. The children list may change while
 * the render thread walks it.
 */
public class ChsRenderNode {
	public ChsPoint origin = new ChsPoint(0, 0);
	public ChsPoint anchor = new ChsPoint(0, 0);
	public ChsPoint scale = new ChsPoint(1, 1);
	public float depth = 0;
	public boolean isVisible = true;
	public ChsRenderNode parent = null;
	protected CopyOnWriteArrayList<ChsRenderNode> children = new CopyOnWriteArrayList<ChsRenderNode>();
	/**
	 * Both start set, so a sprite builds its vertex and color buffers on its first draw.
	 */
	protected boolean isPositionUpdated = true;
	protected boolean isColorUpdated = true;
	
	/**
	 * A node already in the list is not added twice. A node may hang under more than one parent;
	 * parent is the last one it was added to.
	 */
	public void addChild(ChsRenderNode node){
		if(children.addIfAbsent(node)){
			node.parent = this;
		}
	}
	
	public void removeChild(ChsRenderNode node){
		if(children.remove(node) && node.parent == this){
			node.parent = null;
		}
	}
	
	public void setPosition(float x, float y){
		origin.x = x;
		origin.y = y;
	}
	
	public void setPosition(ChsPoint p){
		setPosition(p.x, p.y);
	}
	
	public void setAnchor(float x, float y){
		anchor.x = x;
		anchor.y = y;
		isPositionUpdated = true;
	}
	
	public void setAnchor(ChsPoint p){
		setAnchor(p.x, p.y);
	}
	
	public void setScale(float x, float y){
		scale.x = x;
		scale.y = y;
	}
	
	/**
	 * Draws the node's own content, in its own space. The base node has none.
	 */
	public void draw(GL10 gl){
	}
	
	/**
	 * A hidden node hides its children too.
	 */
	public void drawNode(GL10 gl){
		if(!isVisible){
			return;
		}
		gl.glPushMatrix();
		gl.glTranslatef(origin.x, origin.y, depth);
		gl.glScalef(scale.x, scale.y, 1);
		draw(gl);
		for(ChsRenderNode child : children){
			child.drawNode(gl);
		}
		gl.glPopMatrix();
	}
	
	/**
	 * Maps a screen point into the space this node's origin lives in, by undoing the origin and
	 * scale of every ancestor.
	 */
	public ChsPoint screenToLocal(float x, float y){
		if(parent == null){
			return new ChsPoint(x, y);
		}
		ChsPoint p = parent.screenToLocal(x, y);
		return new ChsPoint((p.x - parent.origin.x) / parent.scale.x, (p.y - parent.origin.y) / parent.scale.y);
	}
}
