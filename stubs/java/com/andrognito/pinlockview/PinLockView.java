// Stand-in for com.andrognito.pinlockview.PinLockView (PinLockView library, not served by Maven Central):
// a number keypad that collects digits up to the pin length, shows them on the attached IndicatorDots and
// reports to its PinLockListener.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PinLockView extends LinearLayout {

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "Hapus"};

    private final List<TextView> keys = new ArrayList<>();
    private String pin = "";
    private int pinLength = 4;
    private IndicatorDots indicatorDots;
    private PinLockListener listener;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        // Unlike the library's PinLockView, this one reads no XML attributes such as pin length or
        // keypad text colour. They take effect only through the setters, and the delete key is the
        // text "Hapus", not an icon.
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final String key = KEYS[i];
            TextView button = new TextView(context);
            button.setText(key);
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() == 1 ? 26 : 16);
            if (!key.isEmpty()) {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
            }
            keys.add(button);
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setPinLength(int length) {
        pinLength = length;
        if (indicatorDots != null) {
            indicatorDots.setPinLength(length);
        }
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        listener = pinLockListener;
    }

    public void setTextColor(int color) {
        for (TextView key : keys) {
            key.setTextColor(color);
        }
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        dots.setPinLength(pinLength);
        dots.updateDot(pin.length());
    }

    private void onKey(String key) {
        if (key.length() == 1) {
            // A digit after a complete pin starts a new one.
            pin = pin.length() < pinLength ? pin + key : key;
        } else if (!pin.isEmpty()) {
            pin = pin.substring(0, pin.length() - 1);
        } else {
            return;
        }
        if (indicatorDots != null) {
            indicatorDots.updateDot(pin.length());
        }
        if (listener == null) {
            return;
        }
        if (pin.length() == pinLength) {
            listener.onComplete(pin);
        } else if (pin.isEmpty()) {
            listener.onEmpty();
        } else {
            listener.onPinChange(pin.length(), pin);
        }
    }
}
