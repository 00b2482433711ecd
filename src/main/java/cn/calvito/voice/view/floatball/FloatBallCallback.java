/*
 * Contract for a float ball element: it supplies an id and a size, receives the FloatBall and a
 * Context in initialize, and attaches to a RelativeLayout.
 */
package cn.calvito.voice.view.floatball;

import android.content.Context;
import android.widget.RelativeLayout;

import cn.calvito.voice.new_version.floatball.FloatBall;

public abstract interface FloatBallCallback {

	public abstract void attachTo(RelativeLayout layout);

	public abstract int getBallId();

	public abstract int getBallSize();

	public abstract void initialize(FloatBall floatBall,
			Context context);

}
