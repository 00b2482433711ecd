// Stand-in for the NewbieGuide library, which is not served on Maven Central. The app calls it by
// its minified names: a is the guide builder; a(label) names the guide (each label shows once),
// a(view, type) adds a highlight, a(layoutRes, ids) sets the hint layout (a tap on one of the ids,
// or anywhere when none, closes the guide), a(color) the mask colour, and a() builds the guide (b).
package com.app.hubert.library;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class a {
    final Activity activity;
    String label;
    final List<HighLight> highLights = new ArrayList<>();
    int layoutRes;
    int[] closeIds = new int[0];
    int backgroundColor = 0xb2000000;

    a(Activity activity) {
        this.activity = activity;
    }

    public a a(String label) {
        this.label = label;
        return this;
    }

    public a a(View view, HighLight.Type type) {
        highLights.add(new HighLight(view, type));
        return this;
    }

    public a a(int layoutRes, int... closeIds) {
        this.layoutRes = layoutRes;
        this.closeIds = closeIds;
        return this;
    }

    public a a(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public b a() {
        return new b(this);
    }
}
