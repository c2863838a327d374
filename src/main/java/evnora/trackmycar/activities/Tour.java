package evnora.trackmycar.activities;

import android.app.Activity;
import android.os.Bundle;

import evnora.trackmycar.fragments.SlidingTabFragment;

/**
 * Shows the tour pages (SlidingTabFragment) full screen.
 */
public class Tour extends Activity {

    /**
     * android.R.id.content is the activity's own root, so no layout is set and the tour fills the
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replace, not add, so a recreated activity does not stack a second tour fragment.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SlidingTabFragment())
                .commit();
    }
}
