/*
 * Mutable serializable position with a layer, an angle and a range, which MapUtil fills as an
 * error radius.
 */
package com.taobao.mteam.blebase;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Point implements Serializable {
  private static final long serialVersionUID = -6775402324386956778L;
  public double X;
  public double Y;
  public int layerId;
  public int angle;
  public double range;
  /**
   * Formats X, Y and range to three decimals in toString.
   */
  DecimalFormat df = new DecimalFormat("#0.000");
  public Point() {
    
  }
  
  /**
   * Copies the five data fields; the new point gets its own formatter.
   */
  public Point(Point point){
	  this.X = point.X;
	  this.Y = point.Y;
	  this.range = point.range;
	  this.layerId = point.layerId;
	  this.angle = point.angle;
  }
  public Point(double x_,double y_){
	  this.X = x_;
	  this.Y = y_;
  }
  
  @Override
  public String toString(){
    return "Point:" +""+df.format(this.X) + "," + df.format(this.Y) + " range:"+""+df.format(range);
  }
  
}
