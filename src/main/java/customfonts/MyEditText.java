/*
 * A thin AppCompatEditText subclass that adds no behaviour; its three constructors forward to the
 * superclass unchanged.
 */
package customfonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's EditText for layouts (no font of its own is named in the code, so it keeps the theme's font).
 */
public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this (Context, AttributeSet) form when the view is named in an XML
     * layout.
     */
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
