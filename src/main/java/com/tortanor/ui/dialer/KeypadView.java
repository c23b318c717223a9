/*
 * Keypad widget that inflates the keypad layout into itself, listens for clicks on the twelve
 * keys, and turns each click into a character and a numeric code for a single KeypadListener.
 * Clicks are dropped until setListener() has been called.
 */
package com.tortanor.ui.dialer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;

public class KeypadView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = KeypadView.class.getSimpleName();
    private KeypadListener listener;

    public KeypadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeypadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor, inflation and key wiring are skipped so the view can still be
        // previewed.
        if (!isInEditMode()) {
            // The keypad layout is inflated without a parent and added as this frame's only child,
            // so its keys are found through this view.
            addView(LayoutInflater.from(context).inflate(LayoutIds.keypad, null));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The keys come from the child added in the constructor, which already exists when XML
        // inflation of this view finishes.
        if (!isInEditMode()) {
            findViewById(ViewIds.keyOne).setOnClickListener(this);
            findViewById(ViewIds.keyTwo).setOnClickListener(this);
            findViewById(ViewIds.keyThree).setOnClickListener(this);
            findViewById(ViewIds.keyFour).setOnClickListener(this);
            findViewById(ViewIds.keyFive).setOnClickListener(this);
            findViewById(ViewIds.keySix).setOnClickListener(this);
            findViewById(ViewIds.keySeven).setOnClickListener(this);
            findViewById(ViewIds.keyEight).setOnClickListener(this);
            findViewById(ViewIds.keyNine).setOnClickListener(this);
            findViewById(ViewIds.keyZero).setOnClickListener(this);
            findViewById(ViewIds.keyStar).setOnClickListener(this);
            findViewById(ViewIds.keyPound).setOnClickListener(this);
        }
    }

    public final void setListener(KeypadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener the click is ignored and no key is looked up.
        if (listener == null) {
            return;
        }
        // n holds the key code and n2 is a flag that stays 1 only when the clicked id matches a
        // key.
        int n = 0;
        int n2 = 1;
        char c;
        int id = view.getId();
        // Codes rise with the digit: '0' is 7 and '9' is 16, followed by 17 for '*' and 18 for
        // '#'.
        if (id == ViewIds.keyZero) {
            c = '0';
            n = 7;
        } else if (id == ViewIds.keyOne) {
            c = '1';
            n = 8;
        } else if (id == ViewIds.keyTwo) {
            c = '2';
            n = 9;
        } else if (id == ViewIds.keyThree) {
            c = '3';
            n = 10;
        } else if (id == ViewIds.keyFour) {
            c = '4';
            n = 11;
        } else if (id == ViewIds.keyFive) {
            c = '5';
            n = 12;
        } else if (id == ViewIds.keySix) {
            c = '6';
            n = 13;
        } else if (id == ViewIds.keySeven) {
            c = '7';
            n = 14;
        } else if (id == ViewIds.keyEight) {
            c = '8';
            n = 15;
        } else if (id == ViewIds.keyNine) {
            c = '9';
            n = 16;
        } else if (id == ViewIds.keyStar) {
            c = '*';
            n = 17;
        } else if (id == ViewIds.keyPound) {
            c = '#';
            n = 18;
        } else {
            // An unknown id is logged and the flag is cleared, so the listener is not called.
            Logger.instance.d(TAG + ":onClick - unhandled view click event, id=" + id + ", view=" + view);
            n2 = 0;
            c = '\0';
        }
        if (n2 != 0) {
            listener.onKeyPressed(c, n);
        }
    }
}
