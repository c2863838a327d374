/*
 * Lets the user choose one of four map display modes with a NumberPicker. The picker value, 0 to
 * 3, indexes the displayed labels. Save copies the value into the shared Globals.mMapMode,
 * persists it, tells the Home activity to apply it and pops the parent's child back stack. Cancel
 * only pops the stack.
 */
package evnora.trackmycar.fragments.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import evnora.trackmycar.R;
import evnora.trackmycar.activities.Home;
import evnora.trackmycar.tools.Globals;
import evnora.trackmycar.tools.UserPreferences;

public class ManageMapMode extends DialogFragment
{
    private Button mBtnSaveUnit, mBtnCancelUnit;
    private NumberPicker mPickerMapModes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_manage_map_mode, container, false);
        mPickerMapModes = (NumberPicker) view.findViewById(R.id.pickerMapModes);
        mBtnSaveUnit    = (Button) view.findViewById(R.id.btnSaveUnit);
        mBtnCancelUnit  = (Button) view.findViewById(R.id.btnCancelUnit);

        // The minimum, maximum and displayed values must agree: four labels cover the range 0 to
        // 3, so value 1 shows "Satellite". Adding a mode means raising the maximum and adding a
        // label.
        mPickerMapModes.setMinValue(0);
        mPickerMapModes.setMaxValue(3);
        mPickerMapModes.setDisplayedValues(new String[] {"Road Map", "Satellite", "Hybrid", "Terrain"});
        mPickerMapModes.setValue(Globals.mMapMode.getValue());

        mBtnSaveUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Globals is updated first and the saved value is then read back from it, so the
                // stored mode and the in-memory mode match. The cast that follows requires the
                // host activity to be Home.
                Globals.mMapMode.setValue(mPickerMapModes.getValue());
                UserPreferences.saveMapMode(getActivity(), Globals.mMapMode.getValue());

                ((Home)getActivity()).checkForExistingMapMode();

                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });

        mBtnCancelUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });

        return view;
    }
}
