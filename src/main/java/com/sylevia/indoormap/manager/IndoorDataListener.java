/*
 * Notified when loading starts, ends with a code and building, or fails with a message.
 */
package com.sylevia.indoormap.manager;

import com.sylevia.indoormap.model.IndoorBuilding;

public interface IndoorDataListener {
	void loadingStart();
    void loadingEnd(final int errorCode, final IndoorBuilding mBuilding);
	void loadingError(final int errorCode, final String msg);
}
