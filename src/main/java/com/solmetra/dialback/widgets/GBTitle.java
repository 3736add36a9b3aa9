/*
 * Title bar view whose centre shows either a fixed title or an EditText of typed digits. onDigits
 * edits that text, which fires afterTextChanged; in auto mode that swaps title and digits by
 * whether any digits remain, and in every mode it forwards the text to the DigitsListener. The
 * back button calls the hosting context's public onBackClick by reflection.
 */
package com.solmetra.dialback.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmetra.dialback.R;

import java.lang.reflect.Method;

/**
 * 标题栏：返回键、标题（拨号页显示已输入的号码）和添加键。标题取自布局中的 android:text
 */
public class GBTitle extends FrameLayout implements View.OnClickListener, TextWatcher {
    private TextView title;
    private EditText digits;
    private View plusLayout;
    private View plusButton;
    private DigitsListener digitsListener;
    // The hosting activity's onBackClick; screens without one show no back button
    private Method backMethod;
    // Set by autoShow: typed digits take the title's place while there are some
    private boolean auto = true;

    public GBTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_title, this, true);
        title = (TextView) findViewById(R.id.title_text);
        digits = (EditText) findViewById(R.id.title_digits);
        plusLayout = findViewById(R.id.title_plus_layout);
        plusButton = findViewById(R.id.title_plus);
        View back = findViewById(R.id.title_back);

        // Reads android:text from the view's XML attributes; with none set, the title starts
        // empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();

        digits.addTextChangedListener(this);
        back.setOnClickListener(this);
        try {
            // getMethod finds only a public, no-argument onBackClick, inherited ones included; the
            // lookup is on the context's class, so it works when the view's context is the
            // activity.
            backMethod = context.getClass().getMethod("onBackClick");
        } catch (NoSuchMethodException e) {
            back.setVisibility(View.GONE);
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Shows the title only.
     */
    public void titleShow(int titleRes) {
        // With auto off, digits stay hidden even when later typing adds some.
        auto = false;
        title.setText(titleRes);
        title.setVisibility(View.VISIBLE);
        digits.setVisibility(View.GONE);
    }

    /**
     * Shows the typed digits when there are some, else the title.
     */
    public void autoShow(int titleRes) {
        auto = true;
        title.setText(titleRes);
        showDigits();
    }

    private void showDigits() {
        // Zero digits shows the title; one or more shows the digits and hides the title.
        boolean hasDigits = digits.length() > 0;
        digits.setVisibility(hasDigits ? View.VISIBLE : View.GONE);
        title.setVisibility(hasDigits ? View.GONE : View.VISIBLE);
    }

    public void setPlusLayoutVisibility(boolean visible) {
        plusLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getPlusButton() {
        return plusButton;
    }

    public EditText getDigitsEditText() {
        return digits;
    }

    /**
     * Types the key of a KeyEvent key code (0-9, *, #); KEYCODE_DEL deletes the last digit.
     */
    public void onDigits(int keyCode) {
        Editable text = digits.getText();
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
        } else if (keyCode == KeyEvent.KEYCODE_STAR) {
            text.append('*');
        } else if (keyCode == KeyEvent.KEYCODE_POUND) {
            text.append('#');
        } else {
            // Relies on KEYCODE_0 to KEYCODE_9 being consecutive: KEYCODE_5 minus KEYCODE_0 is 5,
            // giving '5'; any other key code gives a character outside '0' to '9'.
            text.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
        }
    }

    public void setDigitsListener(DigitsListener listener) {
        digitsListener = listener;
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the back button has this listener, and it is gone when the lookup failed, so
            // backMethod is set whenever a click arrives; a failure inside onBackClick is rethrown
            // unchecked.
            backMethod.invoke(getContext());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // In title-only mode typing leaves visibility alone, but the listener below is still told.
        if (auto) {
            showDigits();
        }
        if (digitsListener != null) {
            digitsListener.onText(s);
        }
    }

    public static interface DigitsListener {
        public void onText(CharSequence text);
    }
}
