package com.sylevia.indoormap.model;

/**
 * One search type from searchtype.txt: its code and name, and the indoor category it belongs to.
 */
public class TypeData {
    private int type;
    private String name;
    private String indoorType;
    private String indoorTypeName;

    public TypeData(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public TypeData(int type, String name, String indoorTypeName, String indoorType) {
        this.type = type;
        this.name = name;
        this.indoorTypeName = indoorTypeName;
        this.indoorType = indoorType;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIndoorType() {
        return indoorType;
    }

    public String getIndoorTypeName() {
        return indoorTypeName;
    }
}
