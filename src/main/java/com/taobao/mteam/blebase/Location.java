/*
 * Serializable integer X/Y pair that toString prints as X:Y.
 */
package com.taobao.mteam.blebase;

import java.io.Serializable;

public class Location implements Serializable {
  public int X;
  public int Y;

  @Override
  public String toString() {
    return "Location:"+""+X+":"+Y;
  }

}
