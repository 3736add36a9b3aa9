package com.solmetra.dialback.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Key tone and short vibration of the dial pad. resume() opens the tone generator, pause()
 * releases it.
 */
public class DialingFeedback {

	private static final int TONE_LENGTH_MS = 150;

	private static final int TONE_VOLUME = 80;

	private static final long VIBRATE_MS = 30;

	private Context context;

	private boolean inCall;

	private ToneGenerator toneGenerator;

	private Vibrator vibrator;

	/**
	 * @param inCall
	 *            tones go to the voice call stream when true, else to the DTMF stream
	 */
	public DialingFeedback(Context context, boolean inCall) {
		this.context = context;
		this.inCall = inCall;
	}

	public void resume() {
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF,
					TONE_VOLUME);
		}
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void pause() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	/**
	 * @param tone
	 *            a ToneGenerator DTMF tone
	 */
	public void giveFeedback(int tone) {
		if (toneGenerator != null) {
			toneGenerator.startTone(tone, TONE_LENGTH_MS);
		}
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}
}
