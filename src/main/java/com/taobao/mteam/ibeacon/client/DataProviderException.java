package com.taobao.mteam.ibeacon.client;

/**
 * Reported to an IBeaconDataNotifier when the data of a beacon could not be supplied.
 */
public class DataProviderException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataProviderException() {
		super();
	}

	public DataProviderException(String msg) {
		super(msg);
	}

	public DataProviderException(String msg, Throwable t) {
		super(msg, t);
	}
}
