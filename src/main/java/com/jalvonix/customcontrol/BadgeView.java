/*
 * Puts the target into a new FrameLayout at the target's old index, with the target's old layout
 * params. The badge becomes the frame's second child, so it draws over the target within the same
 * box. It starts gone, and show, toggle and setBadgePosition change only the badge's own
 * visibility and frame gravity.
 */
package com.jalvonix.customcontrol;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge over a target view: the target is wrapped in a frame in its own place, and
 * the badge sits in a corner of that frame, hidden until shown.
 */
public class BadgeView extends TextView {
	/** Gravity of each badge position: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre. */
	private static final int[] GRAVITY = { 0, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	public BadgeView(Context context, View target) {
		super(context);
		// The target must already sit in a ViewGroup; if it has no parent, the index lookup
		// throws.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// Removal has to come before frame.addView, because a view can have only one parent.
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(target);
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, GRAVITY[2]));
		// The frame takes over the target's former slot and params, so the parent's layout is
		// unchanged.
		parent.addView(frame, index, params);
		setVisibility(GONE);
	}

	/**
	 * Sets a GRAVITY entry on the badge's frame params; position 0 clears the gravity.
	 */
	public void setBadgePosition(int position) {
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = GRAVITY[position];
	}

	public void setBadgeBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void toggle() {
		// Relies on the overridden isShown, which looks at this view's own visibility only.
		setVisibility(isShown() ? GONE : VISIBLE);
	}

	/** Whether the badge is showing, whatever its target does. */
	@Override
	public boolean isShown() {
		return getVisibility() == VISIBLE;
	}
}
