/*
 * Shows an options list in a dialog and opens the picked option's page inside the dialog's own
 * child container, pushing it on the child back stack. A back stack listener hides the list while
 * any page is on that stack and shows it again once the stack is empty, so the list and an open
 * page are not visible together. All the state the two callbacks share is the list view and the
 * child fragment manager's stack.
 */
package evnora.trackmycar.fragments.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import evnora.trackmycar.R;
import evnora.trackmycar.adapters.ListViewAdapter_MenuItems;
import evnora.trackmycar.entities.TMCMenuItem;

import java.util.ArrayList;

/**
 * Options menu dialog: a pick opens Car Description, Map Mode or About in the child container;
 * when they pop the child back stack, the menu shows again.
 */
public class MoreOptionsManager extends DialogFragment
{
    /**
     * Kept as a field because the back stack listener runs after onCreateView has returned and
     * still has to toggle the list's visibility.
     */
    private ListView mLstMenuItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_more_options, container, false);
        mLstMenuItems = (ListView) view.findViewById(R.id.lstMenuItems);

        // The order of these rows fixes the positions the click handler maps: 0 opens Car
        // Description, 1 Map Mode, and any other position About.
        ArrayList<TMCMenuItem> menuItems = new ArrayList<>();
        menuItems.add(createMenuItem(R.mipmap.ic_menu_car_description, "Car Description"));
        menuItems.add(createMenuItem(R.mipmap.ic_menu_map_mode, "Map Mode"));
        menuItems.add(createMenuItem(R.mipmap.ic_menu_about, "About"));
        mLstMenuItems.setAdapter(new ListViewAdapter_MenuItems(getActivity(), menuItems));

        mLstMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the menu items above.
                Fragment fragment;
                if (position == 0) {
                    fragment = new CarDescription();
                } else if (position == 1) {
                    fragment = new ManageMapMode();
                } else {
                    fragment = new About();
                }

                // replace keeps at most one page in the container, and addToBackStack(null)
                // records the change so that popping the child stack removes the page again; each
                // push or pop fires the listener below.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainerMoreOptions, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // The menu is hidden while an option is open and shown again once its page is popped.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Example: after one pick the count is 1 and the list goes GONE; when that entry
                // is popped the count drops to 0 and the list is VISIBLE again.
                boolean optionOpen = getChildFragmentManager().getBackStackEntryCount() > 0;
                mLstMenuItems.setVisibility(optionOpen ? View.GONE : View.VISIBLE);
            }
        });

        return view;
    }

    /**
     * Fills the two public fields a row model carries, an icon resource id and a label.
     */
    private TMCMenuItem createMenuItem(int resourceID, String description) {
        TMCMenuItem menuItem = new TMCMenuItem();
        menuItem.mResourceID = resourceID;
        menuItem.mDescription = description;
        return menuItem;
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
