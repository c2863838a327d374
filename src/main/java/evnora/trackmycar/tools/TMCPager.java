/*
 * Supplies ViewPager pages for a tour, one for each TMCTourPage in the list, with each page
 * showing that entry's image resource. getHeaderTitle returns the same entry's description. The
 * page view itself serves as the page key: instantiateItem returns it, isViewFromObject compares
 * by identity, and destroyItem removes it from the container.
 */
package evnora.trackmycar.tools;

import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import evnora.trackmycar.R;
import evnora.trackmycar.entities.TMCTourPage;

import java.util.ArrayList;

public class TMCPager extends PagerAdapter {

    private ArrayList<TMCTourPage> mPages;

    public TMCPager(ArrayList<TMCTourPage> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot set to false returns the page view rather than the
        // container, so the view can be added by hand and then returned as its own key.
        View child = LayoutInflater.from(container.getContext())
                .inflate(R.layout.tour_page, container, false);
        container.addView(child);

        ImageView img = (ImageView) child.findViewById(R.id.imgTourPage);
        img.setImageBitmap(BitmapFactory.decodeResource(container.getResources(),
                mPages.get(position).mImgResource));

        return child;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public String getHeaderTitle(int position) {
        return mPages.get(position).mDescription;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
