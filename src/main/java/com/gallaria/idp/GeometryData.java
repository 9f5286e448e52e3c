/*
 * Holds a mesh's vertex positions, texture coordinates, normals and triangle indices as Java
 * arrays and copies each into a direct, native-order NIO buffer for OpenGL. Each update method
 * rebuilds its buffer only when its dirty flag is set, then clears the flag. The flags start true,
 * so the first call always builds, and code that edits an array must set the matching flag again
 * for the change to reach its buffer.
 */
package com.gallaria.idp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GeometryData {
	protected float[] position;
	protected float[] texcoord;
	protected float[] normal;
	protected short[] index;
	/**
	 * Each update replaces this with a newly allocated buffer rather than refilling the old one.
	 */
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer uvBuffer;
	protected FloatBuffer normalBuffer;
	protected ShortBuffer indexBuffer;
	
	protected boolean isPositionUpdated = true;
	protected boolean isNormalUpdated = true;
	protected boolean isUVUpdated = true;
	protected boolean isIndexUpdated = true;
	
	public float[] getPositionArray(){
		return this.position;
	}
	
	public float[] getTexcoordArray(){
		return this.texcoord;
	}
	
	public short[] getIndexArray(){
		return this.index;
	}
		
	protected void updateVertexBuffer(){
		if(this.isPositionUpdated){
			this.isPositionUpdated = false;
			
			// Four bytes per float.
			ByteBuffer vbb = ByteBuffer.allocateDirect(this.position.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			this.vertexBuffer = vbb.asFloatBuffer();
			this.vertexBuffer.put(this.position);
			((Buffer) this.vertexBuffer).position(0);
		}
	}
	
	protected void updateNormalBuffer(){
		if(this.isNormalUpdated){
			this.isNormalUpdated = false;
			
			ByteBuffer cbb = ByteBuffer.allocateDirect(this.normal.length * 4);
			cbb.order(ByteOrder.nativeOrder());
			this.normalBuffer = cbb.asFloatBuffer();
			this.normalBuffer.put(this.normal);
			((Buffer) this.normalBuffer).position(0);	
		}
	}
	
	protected void updateUVBuffer(){
		if(this.isUVUpdated){
			this.isUVUpdated = false;
			
			ByteBuffer cbb = ByteBuffer.allocateDirect(this.texcoord.length * 4);
			cbb.order(ByteOrder.nativeOrder());
			this.uvBuffer = cbb.asFloatBuffer();
			this.uvBuffer.put(this.texcoord);
			((Buffer) this.uvBuffer).position(0);
		}
	}
	
	protected void updateIndexBuffer(){
		if(this.isIndexUpdated){
			this.isIndexUpdated = false;
			
	    	// Two bytes per short index.
	    	ByteBuffer cbb = ByteBuffer.allocateDirect(this.index.length * 2);
	    	cbb.order(ByteOrder.nativeOrder());
	    	this.indexBuffer = cbb.asShortBuffer();
	    	this.indexBuffer.put(this.index);
	    	((Buffer) this.indexBuffer).position(0);
		}
	}
}
