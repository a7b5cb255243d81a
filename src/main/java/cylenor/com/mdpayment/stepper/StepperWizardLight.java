/*
 * Runs a four-page onboarding carousel with one button that walks through it. A ViewPager shows
 * the titles and descriptions through the inner adapter, dot indicators mark the selected page,
 * and the button reads next on earlier pages and finish on the last. Pressing it on any page but
 * the last moves the pager one page forward. On the last page it opens SignIn with CLEAR_TOP and
 * "issplash" true, and the close button does the same from any page. onCreate wires everything
 * through setupViews and tints the status bar red_50, the same colour as the inactive dots.
 */
package cylenor.com.mdpayment.stepper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.UiUtils;
import cylenor.com.mdpayment.activity.SignIn;
import cylenor.com.pulsajepara.R;

public class StepperWizardLight extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Kept for the anonymous click listeners, where this is the listener rather than the activity.
     * It is assigned in onCreate before setupViews runs.
     */
    private Context activityContext;

    private ViewPager viewPager;
    private LightPagerAdapter adapter;
    private Button nextButton;

    /**
     * titles and descriptions are indexed by the same page position, so both arrays must stay the
     * same length. titles also sets the page count and drives the last-page test.
     */
    private String[] titles = {
            "Pulsa dan PPOB",
            "Satu Aplikasi Untuk Semua",
            "Bisnis Lebih Hemat Waktu",
            "Selamat Bertransaksi"
    };

    private String[] descriptions = {
            "Tersedia produk lengkap pulsa dan ppob.",
            "Mau beli pulsa, bayar tagihan bpjs,pdam,listrik dll hanya dengan klik kli kli...!",
            "Dengan aplikasi ini bisnis kita lebih praktis, tanpa pusing ketik format transaksi lagi.",
            "Untuk masuk ke aplikasi silahkan masukan username dan password yang sudah terdaftar sebelumnya."
    };

    /**
     * Restyles the button on each selection. Position 3 of 4 gets the finish text on green_btn
     * with white text, and any other page gets the next text on colorCircle with grey_10 text. It
     * is not called for the initial page, so page 0 keeps whatever the layout defines until the
     * user moves.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            updateIndicators(position);

            if (position == titles.length - 1) {
                nextButton.setText(getString(R.string.rapper_btn_finish));
                nextButton.setBackgroundColor(getResources().getColor(R.color.green_btn));
                nextButton.setTextColor(Color.WHITE);
            } else {
                nextButton.setText(getString(R.string.rapper_btn_next));
                nextButton.setBackgroundColor(getResources().getColor(R.color.colorCircle));
                nextButton.setTextColor(getResources().getColor(R.color.grey_10));
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Clears the row and re-adds four 15 by 15 pixel dots with 10 pixel margins, all tinted
     * red_50, then tints the dot at position green_btn. Position has to lie within 0 to 3 to match
     * the four-element array.
     */
    private void updateIndicators(int position) {
        ImageView[] indicators = new ImageView[4];
        LinearLayout indicatorLayout = findViewById(R.id.layout_indicator);
        indicatorLayout.removeAllViews();

        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            params.setMargins(10, 10, 10, 10);
            indicators[i].setLayoutParams(params);
            indicators[i].setImageResource(R.drawable.circle);
            indicators[i].setColorFilter(getResources().getColor(R.color.red_50), PorterDuff.Mode.SRC_IN);
            indicatorLayout.addView(indicators[i]);
        }

        indicators[position].setImageResource(R.drawable.circle);
        indicators[position].setColorFilter(getResources().getColor(R.color.green_btn), PorterDuff.Mode.SRC_IN);
    }

    private void setupViews() {
        viewPager = findViewById(R.id.view_pager);
        nextButton = findViewById(R.id.btn_next);

        // Draws page 0's dots now, since the listener only fires on later selections.
        updateIndicators(0);

        adapter = new LightPagerAdapter();
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(pageChangeListener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Index of the page after the current one. From page 2 it is 3, still below 4, so
                // the pager moves and onPageSelected turns the button into finish. From page 3 it
                // is 4, so SignIn is opened instead.
                int current = viewPager.getCurrentItem() + 1;

                if (current < titles.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    startActivity(new Intent(activityContext, SignIn.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("issplash", true));
                }

            }
        });

        // Closing skips the remaining pages and opens SignIn with the same flags and extra as
        // finishing.
        ImageButton btnSkip = findViewById(R.id.btn_close);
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
        setContentView(R.layout.activity_stepper_wizard);

        activityContext = this;

        setupViews();

        UiUtils.setStatusBarColor(this, R.color.red_50);
    }

    /**
     * Builds each page from item_stepper_wizard_light with only a title and description. The
     * returned view doubles as the page key, hence the identity check in isViewFromObject and the
     * cast in destroyItem.
     */
    public class LightPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public int getCount() {
            return titles.length;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the view is added to the container by hand a few lines
            // below.
            View view = inflater.inflate(R.layout.item_stepper_wizard_light, container, false);

            TextView textTitle = view.findViewById(R.id.title);
            TextView textDesc = view.findViewById(R.id.desc);

            textTitle.setText(titles[position]);
            textDesc.setText(descriptions[position]);

            container.addView(view);

            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object obj){
            container.removeView((View) obj);
        }
    }

}
