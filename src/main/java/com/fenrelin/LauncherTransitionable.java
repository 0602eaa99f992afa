/*
 * Lets a component expose its content view and receive prepare, start, step and end calls during a
 * DragdropFragment transition.
 */
package com.fenrelin;

import android.view.View;

interface LauncherTransitionable {
    View getContent();
    void onLauncherTransitionPrepare(DragdropFragment l, boolean animated, boolean toWorkspace);
    void onLauncherTransitionStart(DragdropFragment l, boolean animated, boolean toWorkspace);
    void onLauncherTransitionStep(DragdropFragment l, float t);
    void onLauncherTransitionEnd(DragdropFragment l, boolean animated, boolean toWorkspace);
}
