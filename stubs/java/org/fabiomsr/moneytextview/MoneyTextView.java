// Stand-in for org.fabiomsr.moneytextview.MoneyTextView (MoneyTextView library, not served by Maven Central):
// a text view showing an amount with digit grouping.
package org.fabiomsr.moneytextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class MoneyTextView extends TextView {

    /**
     * The locale is fixed to in-ID here, and the library's own view attributes are ignored.
     */
    private final NumberFormat format = NumberFormat.getNumberInstance(new Locale("in", "ID"));

    public MoneyTextView(Context context) {
        this(context, null);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        format.setMaximumFractionDigits(2);
    }

    public void setAmount(float amount) {
        setText(format.format(amount));
    }
}
