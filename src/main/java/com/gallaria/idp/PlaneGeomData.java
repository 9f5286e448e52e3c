/*
 * Holds a flat quad in the z = 0 plane, centred on the origin, with every normal pointing along +z
 * and texture coordinates that tile the texture. generatePlaneModel fills the position, normal, uv
 * and index arrays and sets the four updated flags; draw refreshes the buffers and submits two
 * triangles through the GL10 vertex, normal and texture-coordinate pointers.
 */
package com.gallaria.idp;

import javax.microedition.khronos.opengles.GL10;

public class PlaneGeomData extends GeometryData
{
	public void init(float width, float height)
	{
		// The default plane repeats the texture 15 times across and 15 times down.
		generatePlaneModel(width, height, 15.0f, 15.0f, this);
	}
	
	public void draw(GL10 gl)
	{
		//更新几何数据buffer
		updateVertexBuffer();
		updateNormalBuffer();
		updateUVBuffer();
		updateIndexBuffer();
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
		
		// The count of 6 matches the two triangles in index, which are read as unsigned shorts.
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
	
	protected static void generatePlaneModel(float width, float height, float horzRepeat, float vertRepeat, PlaneGeomData plane)
	{
		// Vertex order is 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, three floats
		// each.
		plane.position = new float[12];
		plane.normal = new float[12];
		plane.texcoord = new float[8];
		plane.index = new short[6];
		
		//position
		plane.position[0] = -width * 0.5f;
		plane.position[1] = height * 0.5f;
		plane.position[2] = 0.0f;
		
		plane.position[3] = width * 0.5f;
		plane.position[4] = height * 0.5f;
		plane.position[5] = 0.0f;
		
		plane.position[6] = -width * 0.5f;
		plane.position[7] = -height * 0.5f;
		plane.position[8] = 0.0f;
		
		plane.position[9] = width * 0.5f;
		plane.position[10] = -height * 0.5f;
		plane.position[11] = 0.0f;
		
		//normal
		plane.normal[0] = 0.0f;
		plane.normal[1] = 0.0f;
		plane.normal[2] = 1.0f;
		
		plane.normal[3] = 0.0f;
		plane.normal[4] = 0.0f;
		plane.normal[5] = 1.0f;
		
		plane.normal[6] = 0.0f;
		plane.normal[7] = 0.0f;
		plane.normal[8] = 1.0f;
		
		plane.normal[9] = 0.0f;
		plane.normal[10] = 0.0f;
		plane.normal[11] = 1.0f;
		
		//uv
		plane.texcoord[0] = 0.0f;
		plane.texcoord[1] = 0.0f;
		
		// Coordinates above 1 tile the texture under repeat wrapping; horzRepeat 15 gives 15
		// copies across.
		plane.texcoord[2] = horzRepeat;
		plane.texcoord[3] = 0.0f;
		
		plane.texcoord[4] = 0.0f;
		plane.texcoord[5] = vertRepeat;
		
		plane.texcoord[6] = horzRepeat;
		plane.texcoord[7] = vertRepeat;
		
		//index
		plane.index[0] = 0;
		plane.index[1] = 2;
		plane.index[2] = 1;
		plane.index[3] = 1;
		plane.index[4] = 2;
		plane.index[5] = 3;
		
		plane.isPositionUpdated = true;
		plane.isNormalUpdated = true;
		plane.isUVUpdated = true;
		plane.isIndexUpdated = true;
	}
}
