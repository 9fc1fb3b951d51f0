/*
 * Hosts five child fragments as swipeable tabs: guides, duties, instructions, announcements and
 * news. setupViewPager fills a pager adapter with each fragment and its fixed tab title. The
 * TabLayout is then linked to the pager so it builds its tabs from those titles, and the pager
 * opens on the news tab.
 */
package com.cymetra.haj.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.sampleClasses.NEWS;

import java.util.ArrayList;
import java.util.List;

public class Fragment_rss extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    Utils utils;
    SharedPreferences sp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rss, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        utils=new Utils(getActivity());
        sp=getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        // Both the pager and the tabs are found through the activity's view hierarchy, not the
        // fragment's own view.
        viewPager = getActivity().findViewById(R.id.viewpagerRss);
        setupViewPager(viewPager);

        tabLayout = getActivity().findViewById(R.id.tabsRss);

        // Called after setupViewPager has set the adapter, so the tabs are created from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    List<NEWS> news = new ArrayList<>();

    private void setupViewPager(ViewPager viewPager) {
        // getChildFragmentManager nests the pages under this fragment, so their lifecycle follows
        // it.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new Fragment_guides(), "راهنمایی ها");
        adapter.addFragment(new Fragment_duties(), "شرح وظایف");
        adapter.addFragment(new Fragment_instructions(), "دستورالعمل");
        adapter.addFragment(new Fragment_announcements(), "اطلاعیه ها");
        adapter.addFragment(new Fragment_news(), "اخبار");
        viewPager.setAdapter(adapter);
        // Index 4 is the fifth fragment added, Fragment_news, so the pager opens on the last tab.
        // Reordering the addFragment calls changes which page opens first.
        viewPager.setCurrentItem(4);
    }

    /**
     * Keeps the fragments and their titles in two parallel lists. Only addFragment appends, and it
     * adds to both at once, so each position in one list matches the same position in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
