/*
 * Wraps one TextToSpeech engine per application context. getInstance replaces the singleton when
 * called with a different application context, and both init and startSpeaking create the engine
 * on their first call only.
 */
package com.evnotor.amap;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/** The voice of navigation guidance, on Android's text-to-speech engine. */
public class TTSController {
	private static TTSController instance;
	private final Context context;
	private TextToSpeech tts;

	private TTSController(Context context) {
		// Keeping the application context means the controller does not hold on to the calling
		// activity.
		this.context = context.getApplicationContext();
	}

	/** One controller for the application. */
	public static synchronized TTSController getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new TTSController(context);
		}
		return instance;
	}

	/** Starts the engine once. */
	public void init() {
		if (tts == null) {
			tts = new TextToSpeech(context, null);
		}
	}

	/** Readies the engine for guidance, starting it if init() was not called. */
	public void startSpeaking() {
		init();
	}
}
