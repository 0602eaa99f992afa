package com.gallabex.cmnobject.ui;

import com.gallabex.cmnobject.vo.ImageHListItem;

public interface OnImageHListViewClick {
    void clicked(ImageHListItem item);
}
