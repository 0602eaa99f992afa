package com.sylevia.indoormap.sdk.binary;

import java.util.List;

/**
 * A shop of a floor: its record and its outline.
 */
public class Shop {
    private ShopInfo mShopInfo;
    private List<OffsetPoint> mOutlineList;

    public Shop(ShopInfo shopInfo, List<OffsetPoint> outlineList) {
        mShopInfo = shopInfo;
        mOutlineList = outlineList;
    }

    public ShopInfo getShopInfo() {
        return mShopInfo;
    }

    public List<OffsetPoint> getOutlineList() {
        return mOutlineList;
    }
}
