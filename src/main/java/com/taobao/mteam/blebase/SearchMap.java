/*
 * Contract for a fingerprint location map: store fingerprints with a position and angle, clear
 * them, and look up the best-matching point.
 */
package com.taobao.mteam.blebase;

import com.taobao.mteam.localoc.FingerInfo;

import java.util.List;

/**
 * 定位地图，包含很多指纹和id
 *
 */
public interface SearchMap {

    boolean insertSignature(String fingerInfo, int angle, Point point);

    boolean insertSignatures(String source, int sourceVersion, List<FingerInfo> fingerInfoList);

    String clearSignature();

    Point getBestPointIn(String fingerInfo, int angle, int queryCount);
}
