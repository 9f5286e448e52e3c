/*
 * Builds and draws a textured cylinder mesh for fixed-function OpenGL ES. init(radius, len, seg)
 * stores the parameters, then createCylinder allocates and fills the position, normal, texcoord
 * and index arrays in the layout the class comment gives, and sets the four update flags.
 * changeRadius rewrites positions and cap UVs in the existing arrays. draw moves the arrays into
 * buffers and issues one indexed triangle draw. Because changeRadius and draw use arrays they do
 * not allocate, one of the init methods must run first.
 */
package com.gallaria.idp;

import javax.microedition.khronos.opengles.GL10;

/**
 * Cylinder mesh along the z axis, centred at the origin. Vertex order is bottom centre, T bottom
 * rim points, top centre, T top rim points, then T+1 bottom/top pairs for the side (the last pair
 * repeats the first column at the end of the texture), giving 4T+4 vertices. The index array holds
 * 4T triangles.
 */
public final class CylinderGeomData extends GeometryData {
	public static final float CylinderLength = 50.0f;
	public static final float CylinderRadius = 20.0f;
	public static final float CylinderInnerRadius = 4.3f;
	/**
	 * With 32 segments the mesh has 132 vertices and 384 indices. Indices are shorts, so the
	 * vertex count must stay at or below 32767, which means tessellation at most 8190.
	 */
	public static final int CylinderTessellation = 32;

	private float length;
	/**
	 * The radius the mesh was built with; changeCylinderRadius scales cap UVs relative to this
	 * value, while radius holds the latest value passed to changeRadius.
	 */
	private float initRadius;
	private float radius;
	private int tessellation;

	/**
	 * seg must be positive: createCylinder divides by it to get the angle step and takes indices
	 * modulo it.
	 */
	public void init(float radius, float len, int seg) {
		// init cylinder parameter;
		length = len;
		initRadius = radius;
		this.radius = radius;
		tessellation = seg;

		createCylinder(this);
	}

	public void init(CylinderGeomData others) {
		int len;

		// These lengths equal the sizes createCylinder allocates; for tessellation 32 they are 396
		// position floats, 396 normal floats, 264 texcoord floats and 384 indices.
		len = (others.tessellation * 4 + 4) * 3;
		this.position = new float[len];
		System.arraycopy(others.position, 0, this.position, 0, len);

		len = (others.tessellation * 4 + 4) * 3;
		this.normal = new float[len];
		System.arraycopy(others.normal, 0, this.normal, 0, len);

		len = (others.tessellation * 4 + 4) * 2;
		this.texcoord = new float[len];
		System.arraycopy(others.texcoord, 0, this.texcoord, 0, len);

		len = (others.tessellation * 4) * 3;
		this.index = new short[len];
		System.arraycopy(others.index, 0, this.index, 0, len);

		this.length = others.length;
		this.initRadius = others.initRadius;
		this.radius = others.radius;
		this.tessellation = others.tessellation;

		// The arrays are new, so all four flags are set, as createCylinder does, for draw's update
		// calls.
		isPositionUpdated = true;
		isNormalUpdated = true;
		isUVUpdated = true;
		isIndexUpdated = true;
	}

	public void changeRadius(float radius) {
		// The call can come before the field update because changeCylinderRadius reads initRadius,
		// not radius.
		changeCylinderRadius(radius, this);
		this.radius = radius;
	}

	public void draw(GL10 gl) {
		updateVertexBuffer();
		updateNormalBuffer();
		updateUVBuffer();
		updateIndexBuffer();

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
		// The count is 12T, the whole index array: with T = 32 that is 384 indices, or all 128
		// triangles.
		gl.glDrawElements(GL10.GL_TRIANGLES, tessellation * 3 * 2
				+ tessellation * 3 * 2, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}

	private static void createCylinder(CylinderGeomData cylinderData) {
		float radius = cylinderData.initRadius;
		float length = cylinderData.length;
		int tessellation = cylinderData.tessellation;

		final float oneOverTessellation = 1.0f / tessellation;

		cylinderData.position = new float[(tessellation * 4 + 4) * 3];
		cylinderData.normal = new float[(tessellation * 4 + 4) * 3];
		cylinderData.texcoord = new float[(tessellation * 4 + 4) * 2];
		cylinderData.index = new short[tessellation * 4 * 3];

		// Initialize bottom cap vertexs and indexes;
		cylinderData.position[0] = cylinderData.position[1] = 0.0f;
		cylinderData.position[2] = -length * 0.5f;
		cylinderData.normal[0] = cylinderData.normal[1] = 0.0f;
		cylinderData.normal[2] = -1.0f;
		// Both caps map onto a disc centred at (0.25, 0.5) in the left half of the texture: u
		// stays in [0, 0.5] and v in [0, 1], leaving the right half for the side.
		cylinderData.texcoord[0] = 0.25f;
		cylinderData.texcoord[1] = 0.5f;
		for (int i = 0; i < tessellation; ++i) {
			// Angles start at 0 with x from sin and y from cos, so the first rim point is (0, r);
			// with T = 4 the rim runs (0, r), (r, 0), (0, -r), (-r, 0).
			float theta = 6.283185f * i * oneOverTessellation;
			cylinderData.position[i * 3 + 3 + 0] = (float) Math.sin(theta)
					* radius;
			cylinderData.position[i * 3 + 3 + 1] = (float) Math.cos(theta)
					* radius;
			cylinderData.position[i * 3 + 3 + 2] = -length * 0.5f;
			cylinderData.normal[i * 3 + 3 + 0] = cylinderData.normal[i * 3 + 3 + 1] = 0.0f;
			cylinderData.normal[i * 3 + 3 + 2] = -1.0f;
			cylinderData.texcoord[i * 2 + 2 + 0] = ((float) Math.sin(theta) + 1.0f) * 0.25f;
			cylinderData.texcoord[i * 2 + 2 + 1] = ((float) Math.cos(theta) + 1.0f) * 0.5f;
			cylinderData.index[i * 3 + 0] = 0;
			cylinderData.index[i * 3 + 1] = (short) (i + 1);
			// The modulo closes the fan: with T = 4 and i = 3 the last triangle is (0, 4, 1).
			cylinderData.index[i * 3 + 2] = (short) ((i + 1) % tessellation + 1);
		}

		// Initialize cylinder top cap vertexes and indexes;
		final int topCapVertexStart = tessellation * 3 + 3;
		// The top centre is vertex T+1, so its floats start at 3T+3 and its UVs at 2T+2; top-cap
		// indices follow the T bottom triangles.
		final int topCapTextexStart = tessellation * 2 + 2;
		final int topCapIndexStart = tessellation * 3;
		final int topCapVertexIndexOffset = tessellation + 1;
		cylinderData.position[topCapVertexStart + 0] = cylinderData.position[topCapVertexStart + 1] = 0.0f;
		cylinderData.position[topCapVertexStart + 2] = 0.5f * length;
		cylinderData.normal[topCapVertexStart + 0] = cylinderData.normal[topCapVertexStart + 1] = 0.0f;
		cylinderData.normal[topCapVertexStart + 2] = 1.0f;
		cylinderData.texcoord[topCapTextexStart + 0] = 0.25f;
		cylinderData.texcoord[topCapTextexStart + 1] = 0.5f;
		for (int i = 0; i < tessellation; ++i) {
			float theta = 6.283185f * i * oneOverTessellation;
			cylinderData.position[topCapVertexStart + 3 + i * 3 + 0] = (float) Math
					.sin(theta) * radius;
			cylinderData.position[topCapVertexStart + 3 + i * 3 + 1] = (float) Math
					.cos(theta) * radius;
			cylinderData.position[topCapVertexStart + 3 + i * 3 + 2] = 0.5f
					* length;
			cylinderData.normal[topCapVertexStart + 3 + i * 3 + 0] = cylinderData.normal[topCapVertexStart + 3
					+ i * 3 + 1] = 0.0f;
			cylinderData.normal[topCapVertexStart + 3 + i * 3 + 2] = 1.0f;
			cylinderData.texcoord[topCapTextexStart + 2 + i * 2 + 0] = ((float) Math
					.sin(theta) + 1.0f) * 0.25f;
			cylinderData.texcoord[topCapTextexStart + 2 + i * 2 + 1] = ((float) Math
					.cos(theta) + 1.0f) * 0.5f;

			// The top fan lists the rim neighbours in the reverse order of the bottom fan, so the
			// caps wind in opposite directions, as their normals of -z and +z face opposite ways.
			cylinderData.index[i * 3 + topCapIndexStart + 0] = (short) (topCapVertexIndexOffset + 0);
			cylinderData.index[i * 3 + topCapIndexStart + 1] = (short) ((i + 1)
					% tessellation + 1 + topCapVertexIndexOffset);
			cylinderData.index[i * 3 + topCapIndexStart + 2] = (short) (i + 1 + topCapVertexIndexOffset);
		}

		// Initialize body vertexs and cylinderData.indexes
		final int bodyVertexStart = topCapVertexStart + 3 + tessellation * 3;
		// Side vertices start at vertex 2T+2 (66 for T = 32) and come in pairs: bottom at even
		// offsets, top at odd.
		final int bodyTextexStart = topCapTextexStart + 2 + tessellation * 2;
		final int bodyIndexStart = topCapIndexStart + tessellation * 3;
		final int bodyVertexIndexOffset = topCapVertexIndexOffset
				+ tessellation + 1;
		// The loop runs T+1 times to write the repeated column, but it breaks at i == T before the
		// index step, so no more than 12T indices are written.
		for (int i = 0; i <= tessellation; ++i) {
			float theta = 6.283185f * i * oneOverTessellation;

			cylinderData.position[i * 6 + bodyVertexStart + 0] = (float) Math
					.sin(theta) * radius;
			cylinderData.position[i * 6 + bodyVertexStart + 1] = (float) Math
					.cos(theta) * radius;
			cylinderData.position[i * 6 + bodyVertexStart + 2] = -length * 0.5f;

			cylinderData.position[i * 6 + bodyVertexStart + 3] = (float) Math
					.sin(theta) * radius;
			cylinderData.position[i * 6 + bodyVertexStart + 4] = (float) Math
					.cos(theta) * radius;
			cylinderData.position[i * 6 + bodyVertexStart + 5] = 0.5f * length;

			// Side normals are the unit radial direction (sin, cos, 0), independent of radius and
			// length.
			cylinderData.normal[i * 6 + bodyVertexStart + 0] = (float) Math
					.sin(theta);
			cylinderData.normal[i * 6 + bodyVertexStart + 1] = (float) Math
					.cos(theta);
			cylinderData.normal[i * 6 + bodyVertexStart + 2] = 0.0f;

			cylinderData.normal[i * 6 + bodyVertexStart + 3] = (float) Math
					.sin(theta);
			cylinderData.normal[i * 6 + bodyVertexStart + 4] = (float) Math
					.cos(theta);
			cylinderData.normal[i * 6 + bodyVertexStart + 5] = 0.0f;

			// Side UVs use the right half of the texture: u is 0.5 at the bottom and 1.0 at the
			// top. v = i/T runs from 0 to 1, reaching 1 at the repeated first column (i = T).
			cylinderData.texcoord[i * 4 + bodyTextexStart + 0] = 0.5f;
			cylinderData.texcoord[i * 4 + bodyTextexStart + 1] = (float) i
					* oneOverTessellation;
			cylinderData.texcoord[i * 4 + bodyTextexStart + 2] = 1.0f;
			cylinderData.texcoord[i * 4 + bodyTextexStart + 3] = (float) i
					* oneOverTessellation;
			if (i == tessellation) {
				break;
			}

			// First face.
			cylinderData.index[i * 6 + bodyIndexStart + 0] = (short) ((i * 2 + 0)
					% (tessellation * 2 + 2) + bodyVertexIndexOffset);
			// For column i the triangles are (bottom i, top i, bottom i+1) and (bottom i+1, top i,
			// top i+1); for T = 32 and i = 0 that is (66, 67, 68) and (68, 67, 69). At i = T-1 the
			// largest offset is 2T+1, which is below 2T+2, so the last quad uses the repeated
			// column.
			cylinderData.index[i * 6 + bodyIndexStart + 1] = (short) ((i * 2 + 1)
					% (tessellation * 2 + 2) + bodyVertexIndexOffset);
			cylinderData.index[i * 6 + bodyIndexStart + 2] = (short) ((i * 2 + 2)
					% (tessellation * 2 + 2) + bodyVertexIndexOffset);

			// Second face.
			cylinderData.index[i * 6 + bodyIndexStart + 3] = (short) ((i * 2 + 2)
					% (tessellation * 2 + 2) + bodyVertexIndexOffset);
			cylinderData.index[i * 6 + bodyIndexStart + 4] = (short) ((i * 2 + 1)
					% (tessellation * 2 + 2) + bodyVertexIndexOffset);
			cylinderData.index[i * 6 + bodyIndexStart + 5] = (short) ((i * 2 + 3)
					% (tessellation * 2 + 2) + bodyVertexIndexOffset);
		}

		cylinderData.isPositionUpdated = true;
		cylinderData.isNormalUpdated = true;
		cylinderData.isUVUpdated = true;
		cylinderData.isIndexUpdated = true;
	}

	// Change the radius of the cylinder.
	private static void changeCylinderRadius(float newR,
			CylinderGeomData cylinderData) {
		float radius = cylinderData.initRadius;
		float length = cylinderData.length;
		int tessellation = cylinderData.tessellation;
		// ratio compares the new radius with the build radius, not the previous one, so repeated
		// calls do not compound: 20 to 10 and then 10 to 20 gives ratio 1 at the end.
		float ratio = newR / radius;

		final float oneOverTessellation = 1.0f / tessellation;

		// Update bottom cap vertexes;
		cylinderData.position[0] = cylinderData.position[1] = 0.0f;
		cylinderData.position[2] = -length * 0.5f;
		cylinderData.texcoord[0] = 0.25f;
		cylinderData.texcoord[1] = 0.5f;
		for (int i = 0; i < tessellation; ++i) {
			float theta = 6.283185f * i * oneOverTessellation;
			cylinderData.position[i * 3 + 3 + 0] = (float) Math.sin(theta)
					* newR;
			cylinderData.position[i * 3 + 3 + 1] = (float) Math.cos(theta)
					* newR;
			cylinderData.position[i * 3 + 3 + 2] = -length * 0.5f;
			// Cap UVs shrink or grow with ratio: with initRadius 20 and newR 4.3, ratio is 0.215,
			// and the rim point at theta = π/2 gets u = (0.215 + 1) * 0.25 = 0.30375 instead of
			// 0.5.
			cylinderData.texcoord[i * 2 + 2 + 0] = ((float) Math.sin(theta)
					* ratio + 1.0f) * 0.25f;
			cylinderData.texcoord[i * 2 + 2 + 1] = ((float) Math.cos(theta)
					* ratio + 1.0f) * 0.5f;
		}

		// Initialize cylinder top cap vertexes;
		final int topCapVertexStart = tessellation * 3 + 3;
		final int topCapTextexStart = tessellation * 2 + 2;
		cylinderData.position[topCapVertexStart + 0] = cylinderData.position[topCapVertexStart + 1] = 0.0f;
		cylinderData.position[topCapVertexStart + 2] = 0.5f * length;
		cylinderData.texcoord[topCapTextexStart + 0] = 0.25f;
		cylinderData.texcoord[topCapTextexStart + 1] = 0.5f;
		for (int i = 0; i < tessellation; ++i) {
			float theta = 6.283185f * i * oneOverTessellation;
			cylinderData.position[topCapVertexStart + 3 + i * 3 + 0] = (float) Math
					.sin(theta) * newR;
			cylinderData.position[topCapVertexStart + 3 + i * 3 + 1] = (float) Math
					.cos(theta) * newR;
			cylinderData.position[topCapVertexStart + 3 + i * 3 + 2] = 0.5f
					* length;

			cylinderData.texcoord[topCapTextexStart + 2 + i * 2 + 0] = ((float) Math
					.sin(theta) * ratio + 1.0f) * 0.25f;
			cylinderData.texcoord[topCapTextexStart + 2 + i * 2 + 1] = ((float) Math
					.cos(theta) * ratio + 1.0f) * 0.5f;
		}

		// Initialize body vertexes
		final int bodyVertexStart = topCapVertexStart + 3 + tessellation * 3;
		// Only side positions are rewritten; side normals, side UVs and indices depend on theta or
		// i alone, so only the position and UV flags are set afterwards.
		for (int i = 0; i <= tessellation; ++i) {
			float theta = 6.283185f * i * oneOverTessellation;

			cylinderData.position[i * 6 + bodyVertexStart + 0] = (float) Math
					.sin(theta) * newR;
			cylinderData.position[i * 6 + bodyVertexStart + 1] = (float) Math
					.cos(theta) * newR;
			cylinderData.position[i * 6 + bodyVertexStart + 2] = -length * 0.5f;

			cylinderData.position[i * 6 + bodyVertexStart + 3] = (float) Math
					.sin(theta) * newR;
			cylinderData.position[i * 6 + bodyVertexStart + 4] = (float) Math
					.cos(theta) * newR;
			cylinderData.position[i * 6 + bodyVertexStart + 5] = 0.5f * length;
		}

		cylinderData.isPositionUpdated = true;
		cylinderData.isUVUpdated = true;
	}

}
