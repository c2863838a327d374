package evnora.trackmycar.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import evnora.trackmycar.R;
import evnora.trackmycar.fragments.YelpListFragment;
import evnora.trackmycar.tools.UserPreferences;

/**
 * Lists Yelp businesses around the saved car location, with native ads between the rows.
 */
public class YelpBusinesses extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yelp_businesses);

        // Uses the saved car coordinates as they are; both are -1 when no car location is saved.
        double carLatitude = UserPreferences.getCarLocationLatitude(this);
        double carLongitude = UserPreferences.getCarLocationLongitude(this);

        // The term is empty here. Nearby passes its own term and turns ads off, while this list
        // keeps the fragment's default.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainerYelpBusinesses,
                        YelpListFragment.createInstance("", carLatitude, carLongitude))
                .commit();
    }
}
