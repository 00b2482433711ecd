/*
 * Flashes a view between two drawables named from its String tag, 300 ms each in a loop, and puts
 * its earlier drawables back afterwards. startAnimation saves the view and what it shows before it
 * installs the AnimationDrawable as the background. stopAnimation stops the animation and restores
 * the saved drawables. The running flag makes startAnimation ignore further calls until
 * stopAnimation clears it.
 */
package com.zalsatec.sdk.lskj.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.calvirio.sdk.utils.ResourceManager;
import com.calvirio.sdk.utils.Utility;

@SuppressLint("NewApi")
public class SelectionAnimator {

	private View view;
	private boolean running = false;
	private AnimationDrawable animation;
	private Drawable originalBackground;
	private Drawable originalViewBackground;
	private String tag;
	private Context context;
	
	public SelectionAnimator(Context context){
		this.context = context;
	}
	
	public void stopAnimation(int icon) {
		if (!Utility.isEmpty(view)) {
			animation.stop();
			// For an ImageView the image and the background were saved separately, so each goes
			// back to its own place.
			if (view instanceof ImageView) {
				((ImageView) view).setImageDrawable(originalBackground);
				view.setBackground(originalViewBackground);
			}
			else {
				view.setBackground(originalBackground);
			}
			running = false;
		}
	}

	@SuppressWarnings("deprecation")
	public void startAnimation(View view) {
		if (!running) {
			this.view = view;
			// The tag completes the resource names: tag "power" looks up yk_ctrl_unselected_power
			// and yk_ctrl_selected_power.
			this.tag = (String) view.getTag();
			if (view instanceof ImageView) {
				originalBackground = ((ImageView) view).getDrawable();
				originalViewBackground = view.getBackground();
			}
			else {
				originalBackground = view.getBackground();
			}

			animation = new AnimationDrawable();
			animation.setOneShot(false);
			try {
				animation.addFrame(context.getResources().getDrawable(ResourceManager.getIdByName(context, ResourceManager.drawable, "yk_ctrl_unselected_" + tag)), 300);
				animation.addFrame(context.getResources().getDrawable(ResourceManager.getIdByName(context, ResourceManager.drawable, "yk_ctrl_selected_" + tag)), 300);
				view.setBackground(animation);
				animation.start();
				// Set only after both lookups succeed. If a lookup throws, the error is printed
				// and running stays false, so a later call tries again.
				running = true;
			}
			catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		}
	}

}
