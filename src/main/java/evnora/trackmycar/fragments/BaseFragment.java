/*
 * Empty support-library Fragment subclass that adds no behaviour of its own.
 */
package evnora.trackmycar.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
