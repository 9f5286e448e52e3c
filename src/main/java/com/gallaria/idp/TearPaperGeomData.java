/*
 * Builds the same quad as its parent, but repeats the texture twice across and covers a quarter of
 * its height.
 */
package com.gallaria.idp;

/**
 * 扯下来飞掉的卫生纸的几何数据。
 */
public final class TearPaperGeomData extends PlaneGeomData
{
	@Override
	public void init(float width, float height)
	{
		generatePlaneModel(width, height, 2.0f, 0.25f, this);
	}
}
