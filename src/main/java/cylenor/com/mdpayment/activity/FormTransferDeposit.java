/*
 * Shows three tab pages, "Kirim", "Tarik" and "History", each a fragment in a ViewPager whose
 * TabLayout builds its tabs from the pager adapter. onCreate sets up the toolbar, fills the pager
 * through setupPager, links the tabs to it, then gives each tab an icon that a selection listener
 * recolors. onSupportNavigateUp picks the next screen from the "ACT" extra of the launching
 * intent.
 */
package cylenor.com.mdpayment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.transaction.TransferFragment;
import app.transaction.TransferHistoryFragment;
import app.transaction.WithdrawFragment;

import cylenor.com.pulsajepara.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FormTransferDeposit extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FormTransferDeposit.TabPagerAdapter adapter;
    /**
     * Set to this activity in onCreate and used by onSupportNavigateUp to build its intents, so it
     * is null before onCreate runs.
     */
    private Context context;

    /**
     * Pages are added in tab order, with position 0 "Kirim", 1 "Tarik" and 2 "History". onCreate
     * sets icons and colors by these positions, so reordering here must be matched there.
     */
    private void setupPager(ViewPager viewPager) {
        adapter = new FormTransferDeposit.TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(TransferFragment.newInstance(), "Kirim");
        adapter.addFragment(WithdrawFragment.newInstance(), "Tarik");
        adapter.addFragment(TransferHistoryFragment.newInstance(), "History");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {

        Intent cek = getIntent();
        // getStringExtra gives null when the extra is missing, and the constant-first equals below
        // handles that without a null check.
        String ACT = cek.getStringExtra("ACT");


        Intent i;
        // "BACKTOACTIVITY" leads to MainActivity. Any other value, or none, leads to ListDownline.
        // Both intents carry issplash=true.
        if ("BACKTOACTIVITY".equals(ACT)) {
            i = new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("issplash", true);
            startActivity(i);
        }else{
            i = new Intent(context, ListDownline.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("issplash", true);
            startActivity(i);
        }

        // This screen is not finished here. The chosen screen is started on top, and true marks
        // the up action as handled.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ApkProtector_dup_0x7f0c0085);
        context = this;
        //Toolbar
        Toolbar myToolbar = findViewById(R.id.ApkProtector_dup_0x7f090450);
        myToolbar.setTitle("Transfer Saldo");
        myToolbar.setNavigationIcon(R.drawable.ApkProtector_dup_0x7f080142);
        // The toolbar is not made the support action bar here, so a tap on its navigation icon
        // runs this listener, which only closes the screen.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //Tab
        viewPager = findViewById(R.id.ApkProtector_dup_0x7f0904a4);
        tabLayout = findViewById(R.id.ApkProtector_dup_0x7f0903f9);
        setupPager(viewPager);
        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle, and keeps
        // tab and page selection in step. It must come after setupPager, or getTabAt below returns
        // null.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ApkProtector_dup_0x7f080362);
        tabLayout.getTabAt(1).setIcon(R.drawable.ApkProtector_dup_0x7f080354);
        tabLayout.getTabAt(2).setIcon(R.drawable.ApkProtector_dup_0x7f0800fd);
        // At start, tabs 0 and 1 get one color and tab 2 gets the other. The callbacks onTabSelected and onTabUnselected
        // below repaint a single tab with these same two colors.
        tabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.ApkProtector_dup_0x7f060027), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.ApkProtector_dup_0x7f060027), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(getResources().getColor(R.color.ApkProtector_dup_0x7f0600a2), PorterDuff.Mode.SRC_IN);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(getResources().getColor(R.color.ApkProtector_dup_0x7f0600a2), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(getResources().getColor(R.color.ApkProtector_dup_0x7f060027), PorterDuff.Mode.SRC_IN);
            }
        });
    }


    /**
     * Keeps pages and titles in two lists that addFragment always appends together, so one
     * position indexes both. FragmentPagerAdapter calls getItem only for a position with no
     * fragment yet, and gets back the instance made in setupPager.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
