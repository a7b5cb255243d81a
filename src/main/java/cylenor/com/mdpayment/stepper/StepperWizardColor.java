/*
 * Runs a four-page onboarding carousel. A ViewPager shows one page per entry of the parallel
 * titles, descriptions, imageIds and colorIds arrays through the inner adapter, and a row of dot
 * indicators plus a get-started button follow the selected page. onCreate inflates the layout,
 * stores the context and calls setupViews, which draws the dots for page 0, attaches the adapter
 * and page listener, and wires two buttons. The get-started button appears only on the last page.
 * It and the skip button both open SignIn with CLEAR_TOP and the "issplash" extra set to true.
 */
package cylenor.com.mdpayment.stepper;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.UiUtils;
import cylenor.com.mdpayment.activity.SignIn;
import cylenor.com.pulsajepara.R;

public class StepperWizardColor extends  androidx.appcompat.app.AppCompatActivity {
    /**
     * Holds this activity for the click listeners, where this refers to the listener object. It is
     * set in onCreate before setupViews attaches them.
     */
    private Context activityContext;

    private ViewPager viewPager;
    private ColorPagerAdapter adapter;
    private Button nextButton;

    /**
     * titles, descriptions, imageIds and colorIds are read by the same page index, so all four
     * must keep the same length. The adapter takes its page count from titles.
     */
    private String[] titles = {
            "Ready to Travel",
            "Pick the Ticket",
            "Flight to Destination",
            "Enjoy Holiday"
    };

    private String[] descriptions = {
            "Choose your destination, plan Your trip. Pick the best place for Your holiday",
            "Select the day, pick Your ticket. We give you the best prices. We guarantee!",
            "Safe and Comfort flight is our priority. Professional crew and services.",
            "Enjoy your holiday, Dont forget to feel the moment and take a photo!"
    };

    private int[] imageIds = {
            R.drawable.ob1,
            R.drawable.ob2,
            R.drawable.ob3,
            R.drawable.ob4
    };

    private int[] colorIds = {
            R.color.blue_100,
            R.color.red_100,
            R.color.green_100,
            R.color.orange_100
    };

    /**
     * Only page selection matters here: it redraws the dots and shows the button on the final
     * page. With four titles the button is visible for position 3 and GONE for positions 0 to 2.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            updateIndicators(position);
            nextButton.setVisibility(position == titles.length - 1 ? View.VISIBLE : View.GONE);
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Rebuilds the indicator row from scratch on each call. It clears the layout, adds four 15 by
     * 15 pixel dots with 10 pixel margins tinted colorIndicator, then retints the dot at position
     * with colorCircle. The array size of four matches the four titles, so position has to lie
     * within 0 to 3.
     */
    private void updateIndicators(int position) {
        ImageView[] indicators = new ImageView[4];
        LinearLayout indicatorLayout = findViewById(R.id.layout_indicator);
        indicatorLayout.removeAllViews();

        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(this);
            // ViewGroup.LayoutParams takes raw pixels, so the dot size does not scale with screen
            // density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            params.setMargins(10, 10, 10, 10);
            indicators[i].setLayoutParams(params);
            indicators[i].setImageResource(R.drawable.circle);
            indicators[i].setColorFilter(getResources().getColor(R.color.colorIndicator), PorterDuff.Mode.SRC_IN);
            indicatorLayout.addView(indicators[i]);
        }

        indicators[position].setImageResource(R.drawable.circle);
        indicators[position].setColorFilter(getResources().getColor(R.color.colorCircle), PorterDuff.Mode.SRC_IN);
    }

    private void setupViews() {
        viewPager = findViewById(R.id.view_pager);
        nextButton = findViewById(R.id.btn_get_started);

        // ViewPager does not report the initial page through onPageSelected, so page 0's dots are
        // drawn here directly.
        updateIndicators(0);

        adapter = new ColorPagerAdapter();
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(pageChangeListener);

        // Starts hidden because the pager opens on page 0; the listener reveals it on the last
        // page.
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(activityContext, SignIn.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("issplash", true));

            }
        });

        Button btnSkip = findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(activityContext, SignIn.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("issplash", true));
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepper_wizard2);

        activityContext = this;

        setupViews();

        UiUtils.clearStatusBarColor(this);
    }

    /**
     * Serves one inflated view per page. The view itself is the page's key object, which is why
     * isViewFromObject compares by identity and destroyItem can cast it back to a View.
     */
    public class ColorPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public int getCount() {
            return titles.length;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false so the view can be added to the container
            // explicitly below, as PagerAdapter expects of instantiateItem.
            View view = inflater.inflate(R.layout.item_stepper_wizard, container, false);

            TextView textTitle = view.findViewById(R.id.title);
            TextView textDesc = view.findViewById(R.id.desc);
            ImageView imageView = view.findViewById(R.id.image);
            RelativeLayout relativeLayout = view.findViewById(R.id.layout_parent);

            textTitle.setText(titles[position]);
            textDesc.setText(descriptions[position]);
            imageView.setImageResource(imageIds[position]);
            // The background colour comes from colorIds at the same index; for example, page 1
            // gets red_100.
            relativeLayout.setBackgroundColor(getResources().getColor(colorIds[position]));

            container.addView(view);

            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object obj){
            container.removeView((View) obj);
        }
    }
}
