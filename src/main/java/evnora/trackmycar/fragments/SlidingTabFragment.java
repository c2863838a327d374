/*
 * Shows an in-app tour as a swipeable pager with a tab strip. onCreateView only inflates the
 * layout. onViewCreated then builds six TMCTourPage entries, each pairing a drawable with a
 * caption, hands the list to a TMCPager adapter and links the SlidingTabLayout to the ViewPager.
 */
package evnora.trackmycar.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evnora.trackmycar.R;
import evnora.trackmycar.entities.TMCTourPage;
import evnora.trackmycar.tools.TMCPager;
import evnora.trackmycar.views.SlidingTabLayout;

import java.util.ArrayList;

public class SlidingTabFragment extends Fragment
{
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sliding_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The pager and tab strip are looked up in the view passed in, so this setup runs once per
        // created view; nothing is restored from savedInstanceState.
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);

        // Each page is a TMCTourPage with its two fields set directly. The list keeps insertion
        // order, so adding, removing or reordering tour pages means editing this sequence.
        ArrayList<TMCTourPage> pages = new ArrayList<>();
        TMCTourPage page_menu_layout = new TMCTourPage();
        page_menu_layout.mImgResource = R.drawable.tmc_tour_menu;
        page_menu_layout.mDescription = "Menu Layout";
        pages.add(page_menu_layout);

        TMCTourPage page_setting_gps = new TMCTourPage();
        page_setting_gps.mImgResource = R.drawable.tmc_tour_setgps;
        page_setting_gps.mDescription = "Setting Location";
        pages.add(page_setting_gps);

        TMCTourPage page_tracking_car = new TMCTourPage();
        page_tracking_car.mImgResource = R.drawable.tmc_tour_gpsset;
        page_tracking_car.mDescription = "Tracking Vehicle";
        pages.add(page_tracking_car);

        TMCTourPage page_infowindow = new TMCTourPage();
        page_infowindow.mImgResource = R.drawable.tmc_tour_infowindow;
        page_infowindow.mDescription = "Info Window";
        pages.add(page_infowindow);

        TMCTourPage page_gps_icon = new TMCTourPage();
        page_gps_icon.mImgResource = R.drawable.tmc_tour_gps;
        page_gps_icon.mDescription = "GPS Icon";
        pages.add(page_gps_icon);

        TMCTourPage page_distance = new TMCTourPage();
        page_distance.mImgResource = R.drawable.tmc_tour_distance;
        page_distance.mDescription = "Distance";
        pages.add(page_distance);

        // The adapter is attached to the pager before the tab layout receives the pager, so the
        // tab strip is linked to a pager that already holds its pages.
        mViewPager.setAdapter(new TMCPager(pages));
        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mTabLayout.setViewPager(mViewPager);
    }
}
