/*
 * Callback that is handed an Alarm instance when invoked.
 */
package com.fenrelin;

interface OnAlarmListener {
	void onAlarm(Alarm alarm);
}
