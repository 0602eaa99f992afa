/*
 * A mutable triple of float coordinates in public fields, filled in by the constructor.
 */
package com.sylevia.indoormap.mapview;

public class Point3F {
	public float x;
	public float y;
	public float z;

	public Point3F(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
