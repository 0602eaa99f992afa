/*
 * Stand-in for the search engine of the native library "glmap" (com.sylevia.indoormap.searchengine.JniSearchEngine),
 * as a Robolectric shadow enabled by src/test/resources/robolectric.properties: it reads the shops of the building
 * file it is given and finds them by a part of their name or by their type code.
 */
package com.telrofen.stub;

import com.sylevia.indoormap.sdk.binary.Building;
import com.sylevia.indoormap.sdk.binary.Floor;
import com.sylevia.indoormap.sdk.binary.OffsetPoint;
import com.sylevia.indoormap.sdk.binary.Shop;
import com.sylevia.indoormap.searchengine.IndoorE;
import com.sylevia.indoormap.searchengine.JniSearchEngine;
import com.sylevia.indoormap.util.JniTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@Implements(value = JniSearchEngine.class, isInAndroidSdk = false)
public class ShadowJniSearchEngine {
    private static final List<IndoorE> shops = new ArrayList<>();

    @Resetter
    public static void reset() {
        shops.clear();
    }

    @Implementation
    protected static boolean onNativeInit(String path) {
        shops.clear();
        try {
            Building b = JniTools.readBuilding(path);
            double lng = b.getBuildingInfo().getCenterPoint().getLng(), lat = b.getBuildingInfo().getCenterPoint().getLat();
            for (Floor f : b.getFloorList()) {
                for (Shop s : f.getShopList()) {
                    OffsetPoint a = s.getShopInfo().getShopFont().getShopFontAnchor();
                    shops.add(new IndoorE(s.getShopInfo().getPId(), s.getShopInfo().getName(), f.getFloorInfo().getIndex(),
                            lng + a.getX() / 1e6, lat + a.getY() / 1e6, Integer.parseInt(s.getShopInfo().getFeatureType())));
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected static void onNativeFree() {
        shops.clear();
    }

    /** Floor 0 means every floor; a limit below 0 means no limit. */
    @Implementation
    protected static IndoorE[] onNativeSearch(String key, int floor, float fx, float fy, int limit) {
        List<IndoorE> found = new ArrayList<>();
        for (IndoorE e : shops) {
            if (e.mName.contains(key) && (floor == 0 || e.mFloor == floor) && (limit < 0 || found.size() < limit)) found.add(e);
        }
        return found.toArray(new IndoorE[0]);
    }

    @Implementation
    protected static IndoorE[] onNativeSearchtype(int type, int floor, float fx, float fy, int limit) {
        List<IndoorE> found = new ArrayList<>();
        for (IndoorE e : shops) {
            if (e.mType == type && (floor == 0 || e.mFloor == floor) && (limit < 0 || found.size() < limit)) found.add(e);
        }
        return found.toArray(new IndoorE[0]);
    }

    @Implementation
    protected static int[] onNativegetTypeList() {
        TreeSet<Integer> types = new TreeSet<>();
        for (IndoorE e : shops) types.add(e.mType);
        return types.stream().mapToInt(Integer::intValue).toArray();
    }

    @Implementation
    protected static String onNativegetEngineVersion() {
        return "stand-in";
    }
}
