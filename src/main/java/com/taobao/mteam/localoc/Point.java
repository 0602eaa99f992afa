/*
 * Mutable position result with a layer id and a distance value.
 */
package com.taobao.mteam.localoc;

public class Point
{
  public double x;
  public double y;
  public int layerId;
  public double distance;

  public Point(double x, double y, int layerId, double distance)
  {
    this.x = x;
    this.y = y;
    this.layerId = layerId;
    this.distance = distance;
  }
}
