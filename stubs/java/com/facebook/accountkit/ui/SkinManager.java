// Stand-in for com.facebook.accountkit.ui.SkinManager (Facebook Account Kit, a sign-in service that no longer
// exists): colours AccountKitActivity: its button in the primary colour, its background image under a tint
// (only the translucent skin is drawn).
package com.facebook.accountkit.ui;

import android.graphics.Color;

public class SkinManager implements UIManager {

    public enum Skin {
        TRANSLUCENT
    }

    public enum Tint {
        WHITE(Color.WHITE);

        final int color;

        Tint(int color) {
            this.color = color;
        }
    }

    final int primaryColor;
    final int backgroundImage;
    final Tint tint;
    final double tintIntensity;

    /**
     * The skin argument is ignored here, whereas Account Kit drew its Classic, Contemporary and
     * Translucent skins differently.
     */
    public SkinManager(Skin skin, int primaryColor, int backgroundImage, Tint tint, double tintIntensity) {
        this.primaryColor = primaryColor;
        this.backgroundImage = backgroundImage;
        this.tint = tint;
        this.tintIntensity = tintIntensity;
    }
}
