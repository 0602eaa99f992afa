/*
 * Mutable pair of double coordinates, zero by default; convertTlonLat multiplies both in place by
 * 3600, so 1.5 becomes 5400.
 */
package com.sylevia.indoormap.mapview;

public class PointD {
	public double x;
	public double y;
	
	public PointD(PointD pt){
		this.x=pt.x;
		this.y=pt.y;
	}
	public PointD(){
		x=0.0;
		y=0.0;
	}
	public PointD(double x, double y){
		this.x=x;
		this.y=y;
	}
	/**
	 * 度=>秒
	 */
	public void convertTlonLat(){
		x*=3600.0;
		y*=3600.0;
	}
	
	
}
