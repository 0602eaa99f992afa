package com.sylevia.indoormap.mapview;

/**
 * 并行线段, handed to the engine as it is.
 */
public class Segment {
}
