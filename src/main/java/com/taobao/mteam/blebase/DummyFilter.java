/*
 * Filter that returns every reading unchanged and ignores its constructor arguments.
 */
package com.taobao.mteam.blebase;

public class DummyFilter implements Filter {
	@Override
	public double doFilter(double rssi) {
		return rssi;
	}

	public DummyFilter(double constantVoltage_, double measurementNoise_,
			double processNoise_) {

	}

}
