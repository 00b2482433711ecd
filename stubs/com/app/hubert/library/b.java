// Stand-in for the NewbieGuide library, which is not served on Maven Central. The app calls it by
// its minified names: b is one built guide; b() shows it over the activity (once per label: the
// shown labels are kept in the preferences "NewbieGuide"), a(listener) sets its listener, a()
// is its list of highlights.
package com.app.hubert.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class b {
    private final a builder;
    private f listener;
    private FrameLayout overlay;

    b(a builder) {
        this.builder = builder;
    }

    public List<HighLight> a() {
        return builder.highLights;
    }

    public void a(f listener) {
        this.listener = listener;
    }

    public void b() {
        final Activity activity = builder.activity;
        final SharedPreferences prefs = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        if (overlay != null || prefs.getBoolean(builder.label, false)) {
            return;
        }
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        overlay.addView(new Mask(activity), new FrameLayout.LayoutParams(-1, -1));
        if (builder.layoutRes != 0) {
            LayoutInflater.from(activity).inflate(builder.layoutRes, overlay, true);
        }
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(overlay);
                overlay = null;
                if (listener != null) {
                    listener.b(b.this);
                }
            }
        };
        if (builder.closeIds.length == 0) {
            overlay.setOnClickListener(close);
        } else {
            for (int id : builder.closeIds) {
                View view = overlay.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(close);
                }
            }
        }
        root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        prefs.edit().putBoolean(builder.label, true).apply();
        if (listener != null) {
            listener.a(this);
        }
    }

    /** The mask colour over the whole window, with the highlighted views cut out. */
    private class Mask extends View {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Mask(Context context) {
            super(context);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(builder.backgroundColor);
            for (HighLight highLight : builder.highLights) {
                RectF rect = highLight.getRectF(this);
                if (highLight.getType() == HighLight.Type.OVAL) {
                    canvas.drawOval(rect, clear);
                } else {
                    canvas.drawRect(rect, clear);
                }
            }
        }
    }
}
