// Stand-in for mehdi.sakout.fancybuttons.FancyButton (FancyButtons library, not served by Maven Central):
// a button view; text, click handling and enabling are the framework Button's.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Extends Button here, while the library's FancyButton is a LinearLayout.
 */
public class FancyButton extends Button {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
