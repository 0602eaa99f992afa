/*
 * Told a drop's target and outcome; also declares fling-to-delete support and its completion.
 */
package com.fenrelin;

import android.view.View;

public interface DragSource {
		
	void onDropCompleted(View target, DropTarget.DragObject d, boolean success, boolean accessibleDrag);
	
	boolean supportsFlingToDelete();
	
	void onFlingToDeleteCompleted();
}
