package com.sylevia.indoormap.manager;

import com.sylevia.indoormap.sdk.binary.Building;

/**
 * Results of a building data request: a parsed building (or a status code such as 500 with none),
 * or an error code with its message.
 */
public interface IndoorDataCallBack {
    void onFinishParseBuild(int code, Building build);

    void onRetErrorCode(int code, String error);
}
