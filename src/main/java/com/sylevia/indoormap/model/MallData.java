/*
 * Identifies a mall by its poid, with an optional name. Equality and hashing use only the poid, so
 * two instances with different names act as the same key in sets and maps.
 */
package com.sylevia.indoormap.model;

public class MallData {
    private String mallPoid;
    private String mallName;

    public MallData(String mallPoid) {
        this.mallPoid = mallPoid;
    }

    public MallData(String mallPoid, String mallName) {
        this.mallPoid = mallPoid;
        this.mallName = mallName;
    }

    public String getMallName() {
        return mallName;
    }

    public String getMallPoid() {
        return mallPoid;
    }

    // equal when the mall poids match
    @Override
    public boolean equals(Object object) {
        if (object instanceof MallData) {
            MallData m = (MallData) object;
            if (mallPoid.equals(m.mallPoid)) {
                return true;

            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null poid hashes to 0, so the hash still depends only on the poid.
        return mallPoid == null ? 0 : mallPoid.hashCode();
    }
}
