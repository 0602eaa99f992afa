/*
 * Segment between two points, with a length that is computed on demand and cached unless it is set
 * directly.
 */
package com.taobao.mteam.blebase;

import java.io.Serializable;

public class Line implements Serializable{
	public Point A;
	public Point B;

	public Line() {

	}

	public Line(Point sPoint, Point ePoint) {
		this.A = sPoint;
		this.B = ePoint;
	}

	private double lineDistance = 0;

	public void setLineDistance(double lineDistance) {
		this.lineDistance = lineDistance;
	}

	/**
	 * A positive stored length wins; otherwise the Euclidean length is computed and kept, e.g.
	 * (0,0) to (3,4) gives 5. A zero length is recomputed on every call, and missing endpoints
	 * give 0.
	 */
	public double getLineDistance() {
		double dis = 0;
		if (lineDistance > 0) {
			dis = lineDistance;
		} else {
			if (A != null && B != null) {
				lineDistance = (B.X - A.X)
						* (B.X - A.X)
						+ (B.Y - A.Y)
						* (B.Y - A.Y);
				lineDistance = Math.sqrt(lineDistance);
				dis = lineDistance;
			}
		}
		return dis;
	}

	public double d() {
		return this.getLineDistance();
	}

	public String toString() {
		return "Line:"+"" + A + " 距离:"+"" + lineDistance
				+ "米 "+"到" + B;
	}
}
