// Stand-in for the NewbieGuide library, which is not served on Maven Central: a view the guide
// overlay leaves uncovered, as an oval or a rectangle.
package com.app.hubert.library;

import android.graphics.RectF;
import android.view.View;

public class HighLight {

    public enum Type {
        OVAL, RECTANGLE
    }

    private final View hole;
    private final Type type;

    public HighLight(View hole, Type type) {
        this.hole = hole;
        this.type = type;
    }

    public View getHole() {
        return hole;
    }

    public Type getType() {
        return type;
    }

    /** The view's bounds in the coordinates of the given target view. */
    RectF getRectF(View target) {
        int[] holeAt = new int[2];
        int[] targetAt = new int[2];
        hole.getLocationInWindow(holeAt);
        target.getLocationInWindow(targetAt);
        float left = holeAt[0] - targetAt[0];
        float top = holeAt[1] - targetAt[1];
        return new RectF(left, top, left + hole.getWidth(), top + hole.getHeight());
    }
}
