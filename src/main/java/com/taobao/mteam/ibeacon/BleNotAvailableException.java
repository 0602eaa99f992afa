/*
 * Unchecked exception that carries only a message, which it passes straight to RuntimeException.
 */
package com.taobao.mteam.ibeacon;

public class BleNotAvailableException extends RuntimeException {
	private static final long serialVersionUID = 2242747823097637729L;
	public BleNotAvailableException(String error) {
        super(error);
    }
}
