/*
 * Builds and draws a textured triangle mesh of a half-cylinder arc of N/2+1 vertex pairs followed
 * by a straight strip of six pairs hanging from the arc's end, each pair spanning the length along
 * z. init(float, float, int) generates every array; init(CurveGeomData) copies another mesh of the
 * same layout. changeRadius rewrites all positions and changePaperLength moves only the strip's
 * last pair, so calling changeRadius afterwards resets that pair to the initial half
 * circumference. draw renders all quads, and drawHighlight redraws one quad chosen by
 * highlightIndex.
 */
package com.gallaria.idp;

import javax.microedition.khronos.opengles.GL10;

public final class CurveGeomData extends GeometryData{
	/**
	 * Quad index for drawHighlight; -1 means no highlight.
	 */
	int highlightIndex;
	private float length;
	private float initRadius;
	private float radius;
	private int tessellation;
	
	public void init(float _radius, float _length, int _tessellation) {
		length =_length;
		initRadius = _radius;
		radius = _radius;
		tessellation = _tessellation;
		highlightIndex = -1;
		generateCurveModel(this);
	}
	
	public void init(CurveGeomData src){
		// The sizes repeat generateCurveModel's layout: N+14 vertices and (N+12)*3 indices, so src
		// must have been built by the other init.
		int len = (src.tessellation + 7*2)*3;
		position = new float[len];
		System.arraycopy(src.position, 0, position, 0, len);
		
		len = (src.tessellation + 7*2)*3;
		normal = new float[len];
		System.arraycopy(src.normal, 0, normal, 0, len);
		
		len = (src.tessellation + 7*2)*2;
		texcoord = new float[len];
		System.arraycopy(src.texcoord, 0, texcoord, 0, len);

		len = (src.tessellation + 6*2)*3;
		index = new short[len];
		System.arraycopy(src.index, 0, index, 0, len);
		
		length = src.length;
		initRadius = src.initRadius;
		radius = src.radius;
		tessellation = src.tessellation;
		highlightIndex = src.highlightIndex;
		isPositionUpdated = true;
		isNormalUpdated = true;
		isUVUpdated = true;
		isIndexUpdated = true;
	}
	
	
	public void changeRadius(float _radius) {
		radius = _radius;
		modifyCurveModelRadius(this);
	}

	public void changePaperLength(float deltaPaperLength) {
		// Length is measured from the initial half circumference: initRadius 1 and delta 0.5 put
		// the strip end at y = -3.6415925.
		float paperLength = initRadius * 3.1415925f;
		paperLength += deltaPaperLength;
		modifyCurveModelPaperLength(paperLength, this);
	}
	

	public void draw(GL10 gl) {
		updateVertexBuffer();
		updateNormalBuffer();
		updateUVBuffer();
		updateIndexBuffer();

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); 
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer); 
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
		indexBuffer.position(0);
		// N/2+6 quads of six indices; for N = 20 that is 96, the whole index array.
		gl.glDrawElements(GL10.GL_TRIANGLES, (tessellation/2+1+5)*6, 
				GL10.GL_UNSIGNED_SHORT,
				indexBuffer);
	}
	
	public void drawHighlight(GL10 gl) {
		// Each quad takes six indices, so quad k starts at index 6k and one quad (two triangles)
		// is drawn.
		indexBuffer.position(highlightIndex*3* 2);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, 
				GL10.GL_UNSIGNED_SHORT,
				indexBuffer);		
	}
	
	public boolean needDrawHighlight() {
		return highlightIndex != -1;
	}
	
	private static void generateCurveModel(CurveGeomData model) {
		float length = model.length;
		float radius = model.radius;
		int tessellation = model.tessellation;
		int N = tessellation;
		float invN = (1.0f) / ((float)N);
		float angle = 0;

		// N/2+1 arc pairs plus six strip pairs give N+14 vertices when N is even; N = 20 gives 34.
		int vertexNum = (N + 6 + 6 + 1 + 1);
		model.position = new float[vertexNum * 3];
		model.normal = new float[vertexNum * 3];
		model.texcoord = new float[vertexNum * 2];
		model.index = new short[(N + 12) * 3];

		// vertices on the half circle
		int curveVertexNum = N / 2 + 1;

		int pIndex = 0;
		int tIndex = 0;
		float halfCircumference = radius * 3.1415925f;

		for (int i = 0; i < N / 2 + 1; i++) {
			int piOffset = i * 3 * 2;
			int tiOffset = i * 2 * 2;

			// Angles run from -π/2 to π/2, so x goes from -radius to radius and y rises from 0 to
			// radius and back, ending at (radius, 0) where the strip begins.
			angle = 6.283185f * i * invN - 1.5707963f;

			// vertex
			model.position[pIndex + 0 + piOffset] = (float) Math.sin(angle) * radius;
			model.position[pIndex + 1 + piOffset] = (float) Math.cos(angle) * radius;
			model.position[pIndex + 2 + piOffset] = -length * 0.5f;

			model.position[pIndex + 3 + piOffset] = (float) Math.sin(angle) * radius;
			model.position[pIndex + 4 + piOffset] = (float) Math.cos(angle) * radius;
			model.position[pIndex + 5 + piOffset] = length * 0.5f;

			// normal
			model.normal[pIndex + 0 + piOffset] = (float) Math.sin(angle);
			model.normal[pIndex + 1 + piOffset] = (float) Math.cos(angle);
			model.normal[pIndex + 2 + piOffset] = 0;

			model.normal[pIndex + 3 + piOffset] = (float) Math.sin(angle);
			model.normal[pIndex + 4 + piOffset] = (float) Math.cos(angle);
			model.normal[pIndex + 5 + piOffset] = 0;

			// uv
			model.texcoord[tIndex + 0 + tiOffset] = 0.5f;
			// The arc maps to v from 0 to 0.25 and the strip below to 0.25 to 0.5; u is 0.5 at -z
			// and 0 at +z.
			model.texcoord[tIndex + 1 + tiOffset] = ((float)i / (float)(N / 2)) * 0.25f;

			model.texcoord[tIndex + 2 + tiOffset] = 0f;
			model.texcoord[tIndex + 3 + tiOffset] = ((float)i / (float)(N / 2)) * 0.25f;

		}
		pIndex += curveVertexNum * 3 * 2;
		tIndex += curveVertexNum * 2 * 2;

		for (int i = 0; i < 6; i++) {
			int piOffset = i * 3 * 2;
			int tiOffset = i * 2 * 2;

			float ratio = ((float)(i + 1)) / 6.0f;

			// vertex
			model.position[pIndex + 0 + piOffset] = radius;
			// ratio runs from 1/6 to 1, so the strip descends from the arc's end to one half
			// circumference below it.
			model.position[pIndex + 1 + piOffset] = -halfCircumference*ratio;
			model.position[pIndex + 2 + piOffset] = -length * 0.5f;

			model.position[pIndex + 3 + piOffset] = radius;
			model.position[pIndex + 4 + piOffset] = -halfCircumference * ratio;
			model.position[pIndex + 5 + piOffset] = length * 0.5f;

			// normal
			model.normal[pIndex + 0 + piOffset] = 1;
			model.normal[pIndex + 1 + piOffset] = 0;
			model.normal[pIndex + 2 + piOffset] = 0;

			model.normal[pIndex + 3 + piOffset] = 1;
			model.normal[pIndex + 4 + piOffset] = 0;
			model.normal[pIndex + 5 + piOffset] = 0;

			// uv
			model.texcoord[tIndex + 0 + tiOffset] = 0.5f;
			model.texcoord[tIndex + 1 + tiOffset] = 0.25f + 0.25f * ratio;

			model.texcoord[tIndex + 2 + tiOffset] = 0f;
			model.texcoord[tIndex + 3 + tiOffset] = 0.25f + 0.25f * ratio;
		}

		int vertexIndex = 0;
		// One quad joins each consecutive pair, and the arc and strip share one continuous pair
		// sequence, so the junction is a quad too.
		for (int i = 0; i < N / 2 + 1 + 5; i++) {
			int indexOffset = i * 3 * 2;
			model.index[0 + indexOffset] = (short)(vertexIndex + 0);
			model.index[1 + indexOffset] = (short)(vertexIndex + 1);
			model.index[2 + indexOffset] = (short)(vertexIndex + 2);

			model.index[3 + indexOffset] = (short)(vertexIndex + 2);
			model.index[4 + indexOffset] = (short)(vertexIndex + 1);
			model.index[5 + indexOffset] = (short)(vertexIndex + 3);

			vertexIndex += (2);
		}

		model.isPositionUpdated = true;
		model.isNormalUpdated = true;
		model.isUVUpdated = true;
		model.isIndexUpdated = true;
	}
	
	private static void modifyCurveModelRadius(CurveGeomData model) {
		float radius = model.radius;
		float initRadius = model.initRadius;
		float length = model.length;
		int tessellation = model.tessellation;
		int N = tessellation;
		float invN = (1.0f) / ((float)N);
		float angle = 0;

		int pIndex = 0;

		// The strip keeps the initial half circumference, so its length is unchanged when the
		// radius changes; only its x follows the new radius.
		float halfCircumference = initRadius * 3.1415925f;

		// The extra iteration writes into the first strip pair, which the strip loop below
		// overwrites.
		for (int i = 0; i < N / 2 + 1 + 1; i++) {
			int piOffset = i * 3 * 2;

			angle = 6.283185f * i * invN - 1.5707963f;

			// vertex
			model.position[pIndex + 0 + piOffset] = (float) Math.sin(angle) * radius;
			model.position[pIndex + 1 + piOffset] = (float) Math.cos(angle) * radius;
			model.position[pIndex + 2 + piOffset] = -length * 0.5f;

			model.position[pIndex + 3 + piOffset] = (float) Math.sin(angle) * radius;
			model.position[pIndex + 4 + piOffset] = (float) Math.cos(angle) * radius;
			model.position[pIndex + 5 + piOffset] = length * 0.5f;
		}
		pIndex += (N / 2 + 1) * 3 * 2;

		for (int i = 0; i < 6; i++) {
			int piOffset = i * 3 * 2;

			float ratio = ((float)(i + 1)) / 6.0f;

			// vertex
			model.position[pIndex + 0 + piOffset] = radius;
			model.position[pIndex + 1 + piOffset] = -halfCircumference * ratio;			
			model.position[pIndex + 2 + piOffset] = -length * 0.5f;

			model.position[pIndex + 3 + piOffset] = radius;
			model.position[pIndex + 4 + piOffset] = -halfCircumference * ratio;
			model.position[pIndex + 5 + piOffset] = length * 0.5f;
		}

		model.isPositionUpdated = true;

	}

	private static void modifyCurveModelPaperLength(float paperLength, CurveGeomData model) {
		float radius = model.radius;
		float length = model.length;
		int tessellation = model.tessellation;
		int pIndex = (tessellation / 2 + 1)*3 * 2;		
		// Offset of strip pair 5, the last one, whose end is the only vertex pair moved.
		int piOffset = 5*3*2;

		// vertex
		model.position[pIndex + 0 + piOffset] = radius;
		model.position[pIndex + 1 + piOffset] = -paperLength;
		model.position[pIndex + 2 + piOffset] = -length * 0.5f;

		model.position[pIndex + 3 + piOffset] = radius;
		model.position[pIndex + 4 + piOffset] = -paperLength;
		model.position[pIndex + 5 + piOffset] = length * 0.5f;

		model.isPositionUpdated = true;
	}
}
