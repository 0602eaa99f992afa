/*
 * Serializable floor record with name code, index and source id as public fields.
 */
package com.sylevia.indoormap.model;

import java.io.Serializable;

/**
 * 楼层信息
 *
 */
public class FloorData implements Serializable{
	
	private static final long serialVersionUID = -7916048359419294397L;
//楼层名称
	public String fl_namecode;
	//每层楼对于的fid
	public int fl_index;
	public String fl_sourceid;
}
