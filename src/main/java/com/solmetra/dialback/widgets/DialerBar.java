/*
 * Twelve-key dial pad view. The constructor inflates the key layout into itself and registers this
 * bar as click listener on every key. A click is turned into a key code and a DTMF tone for
 * whoever set an OnDialKeyListener; without a listener, clicks do nothing.
 */
package com.solmetra.dialback.widgets;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solmetra.dialback.R;

/**
 * 拨号键盘：0-9、*、#
 */
public class DialerBar extends LinearLayout implements View.OnClickListener {
    /**
     * BUTTON_IDS, KEY_CODES and DIAL_TONES are parallel: one index names the same key in all
     * three, so index 10 is the star button, KEYCODE_STAR and TONE_DTMF_S. All three must keep the
     * same order and length.
     */
    private static final int[] BUTTON_IDS = {R.id.dial_key_0, R.id.dial_key_1, R.id.dial_key_2,
            R.id.dial_key_3, R.id.dial_key_4, R.id.dial_key_5, R.id.dial_key_6, R.id.dial_key_7,
            R.id.dial_key_8, R.id.dial_key_9, R.id.dial_key_star, R.id.dial_key_pound};
    private static final int[] KEY_CODES = {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1,
            KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5,
            KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9,
            KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND};
    private static final int[] DIAL_TONES = {ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
            ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
            ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
            ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
            ToneGenerator.TONE_DTMF_P};

    private OnDialKeyListener onDialKeyListener;

    public DialerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true makes the inflated keys children of this bar, so findViewById below
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.widget_dialer_bar, this, true);
        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnDialKeyListener(OnDialKeyListener listener) {
        onDialKeyListener = listener;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // The button's index picks its key code and tone; the loop runs on after a match, but
            // the ids differ, so the listener is called at most once per click.
            if (view.getId() == BUTTON_IDS[i] && onDialKeyListener != null) {
                onDialKeyListener.onTrigger(KEY_CODES[i], DIAL_TONES[i]);
            }
        }
    }

    public static interface OnDialKeyListener {
        public void onTrigger(int keyCode, int dialTone);
    }
}
