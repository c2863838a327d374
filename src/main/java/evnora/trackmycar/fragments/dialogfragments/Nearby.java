/*
 * Shows a dialog that embeds a YelpListFragment searching for a term around a given latitude and
 * longitude, with ads turned off, plus a button that closes it. The term and coordinates travel
 * through the fragment arguments, are read back in onCreateView and passed straight to the child
 * list. Nothing else is stored, so the list is rebuilt from the arguments each time the view is
 * created.
 */
package evnora.trackmycar.fragments.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import evnora.trackmycar.R;
import evnora.trackmycar.fragments.YelpListFragment;

/**
 * Dialog listing Yelp businesses for a term around one coordinate, without ads.
 */
public class Nearby extends DialogFragment
{
    private String mTerm;
    private double mLat, mLong;

    private Button mBtnCloseNearby;

    /**
     * The term and coordinates go in the arguments, so a fragment recreated by the system still
     * searches around the same point.
     */
    public static Nearby createInstance(String term, double latitude, double longitude)
    {
        Nearby instance = new Nearby();
        Bundle arguments = new Bundle();
        arguments.putString("Term", term);
        arguments.putDouble("Latitude", latitude);
        arguments.putDouble("Longitude", longitude);
        instance.setArguments(arguments);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Bundle.getDouble gives 0.0 and getString gives null for a missing key, so the dialog has
        // to be built through createInstance for the search to have real values.
        mTerm = getArguments().getString("Term");
        mLat = getArguments().getDouble("Latitude");
        mLong = getArguments().getDouble("Longitude");
        View view = inflater.inflate(R.layout.dialogfragment_nearby, container, false);
        mBtnCloseNearby = (Button) view.findViewById(R.id.btnCloseNearby);

        YelpListFragment yelpListFragment = YelpListFragment.createInstance(mTerm, mLat, mLong);
        // Ads are switched off on the child before it is committed to the container.
        yelpListFragment.setShouldShowAds(false);

        // The child manager ties the list to this dialog, and replace keeps one list in the
        // container even when the view is created again.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainerNearby, yelpListFragment)
                .commit();

        mBtnCloseNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog also tears down the child list it hosts.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title feature has to be requested before super.onActivityCreated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        //For Animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    }
}
