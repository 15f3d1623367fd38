/*
 * Starts the inherited server replacement and MainActivity under Robolectric, waits until
 * mainnotice is shown, then walks the window's view tree depth first and prints each visible text
 * view.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (see README): the server replacement on a free loopback port, then the app's
 * first screen in Robolectric, whose visible texts are printed.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("server replacement: http://127.0.0.1:" + server.port());
		Activity screen = start(MainActivity.class);
		waitFor(() -> screen.findViewById(R.id.mainnotice).isShown());
		System.out.println("screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		// A view that is not VISIBLE is skipped together with all its children; the indent never
		// grows, so the printout is flat, in tree order.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text prints the hint in parentheses instead, e.g. "(Name)", or "(null)" when
			// there is no hint.
			String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
			System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
