/*
 * Vertical letter index drawn as 27 equal slots, # and then A to Z. A touch maps its height to a
 * slot and shows that letter in an overlay TextView; when the letter has an entry in the index
 * map, the ListView scrolls to it. Lifting the finger hides the overlay. init, setListView and
 * setAlphaIndexer all need calling before the first touch, since onTouchEvent uses all three.
 */
package com.solmetra.dialback.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.R;

import java.util.HashMap;

/**
 * 右侧字母索引条，按下字母时列表移到该字母下的第一个联系人
 */
public class QuickAlphabeticBar extends View {
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private ListView listView;
    // Shows the touched letter
    private TextView letterView;
    // Letter -> position of its first contact, filled by ContactListAdapter
    private HashMap<String, Integer> alphaIndexer;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /**
     * Finds the letter overlay (R.id.fast_position) in the layout that holds the bar.
     */
    public void init(View root) {
        letterView = (TextView) root.findViewById(R.id.fast_position);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets height / 27; its baseline sits half a text size below the slot's
        // centre, so a 540-pixel bar with 20-pixel text puts # at 20 and A at 40.
        float slot = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + (slot + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            letterView.setVisibility(View.INVISIBLE);
            return true;
        }
        // Scales the touch height into a slot: y 300 on a 540-pixel bar gives 300 / 540 * 27 = 15,
        // the letter O. A y just above the top still truncates to 0, and y at or past the height
        // gives 27 and is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index >= 0 && index < LETTERS.length) {
            String letter = LETTERS[index];
            letterView.setText(letter);
            letterView.setVisibility(View.VISIBLE);
            Integer position = alphaIndexer.get(letter);
            // A letter with no contacts shows in the overlay but leaves the list where it is.
            if (position != null) {
                // The list's header rows come before the adapter's first contact
                listView.setSelection(position + listView.getHeaderViewsCount());
            }
        }
        return true;
    }
}
