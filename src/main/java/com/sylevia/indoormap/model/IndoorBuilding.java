/*
 * Holds a building's id, names, data path and version, all as strings. The two- and three-argument
 * constructors leave the English name null, and all but the five-argument one keep the data path
 * empty.
 */
package com.sylevia.indoormap.model;

public class IndoorBuilding {

    private String pid;
    private String name_cn;
    private String name_en;
    private String mVersion;

    private String mIndoorDBPath = "";

    public IndoorBuilding() {

    }

    public IndoorBuilding(String buildingPoid, String name) {
        pid = buildingPoid;
        // Concatenating with "" turns a null name into the text "null", so name_cn is never null
        // after this constructor.
        name_cn = name + "";
    }

    public IndoorBuilding(String buildingPoid, String name, String version) {
        pid = buildingPoid;
        mVersion = version + "";
        name_cn = name + "";
    }

    /**
     * 构造一个新的室内建筑.
     *
     * @param buildingPoid     Id
     * @param name        名字
     * @param nameen      英文名字
     * @param indoorPath  室内数据路径
     * @param version     版本
     */
    public IndoorBuilding(String buildingPoid, String name, String nameen, String indoorPath, int version) {
        pid = buildingPoid;
        name_cn = name + "";
        name_en = nameen + "";
        mIndoorDBPath = indoorPath;
        // The int version is stored as its decimal text, so 3 becomes "3".
        mVersion = version + "";
    }

    public String getBuildingName() {
        return name_cn;
    }

    public String getBuildingNameEn() {
        return name_en;
    }

    public String getbuilingPoiid() {
        return pid;
    }

    public String getIndoorPath() {
        return mIndoorDBPath;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Stored exactly as given, unlike the constructors, so null stays null here.
     */
    public void setVersion(String vrsion) {
        mVersion = vrsion;
    }

}
