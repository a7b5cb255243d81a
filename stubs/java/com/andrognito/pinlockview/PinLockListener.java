// Stand-in for com.andrognito.pinlockview.PinLockListener (PinLockView library, not served by Maven Central):
// the callbacks PinLockView makes as digits are typed and deleted.
package com.andrognito.pinlockview;

public interface PinLockListener {

    /** All digits of the pin are typed. */
    void onComplete(String pin);

    /** The last digit was deleted. */
    void onEmpty();

    /** A digit was typed or deleted; the pin is not complete yet. */
    void onPinChange(int pinLength, String intermediatePin);
}
