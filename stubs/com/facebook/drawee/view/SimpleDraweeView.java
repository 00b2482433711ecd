// Stand-in for Fresco's SimpleDraweeView, whose library is not served as plain jars: an ImageView
// that shows the image at a URI, fetching http(s) images on a background thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private Uri uri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    @Override
    public void setImageURI(final Uri uri) {
        this.uri = uri;
        if (uri == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            super.setImageURI(uri);
            return;
        }
        setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A later setImageURI wins.
                            if (uri.equals(SimpleDraweeView.this.uri)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w("SimpleDraweeView", "cannot load " + uri, e);
                }
            }
        }).start();
    }
}
