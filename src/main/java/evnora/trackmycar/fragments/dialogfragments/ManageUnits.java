package evnora.trackmycar.fragments.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import evnora.trackmycar.R;
import evnora.trackmycar.tools.Globals;
import evnora.trackmycar.tools.UserPreferences;

/**
 * Lets the user pick the distance unit and stores it globally and in preferences.
 */
public class ManageUnits extends DialogFragment
{
    private Button mBtnSaveUnit, mBtnCancelUnit;
    private NumberPicker mPickerUnits;

    /**
     * Opens the picker on the current unit; nothing is stored until Save.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_manage_units, container, false);
        mPickerUnits    = (NumberPicker) view.findViewById(R.id.pickerUnits);
        mBtnSaveUnit    = (Button) view.findViewById(R.id.btnSaveUnit);
        mBtnCancelUnit  = (Button) view.findViewById(R.id.btnCancelUnit);

        // The names follow the order of Globals.Unit, so the picker index is the unit value.
        mPickerUnits.setMinValue(0);
        // A max of 4 matches the five names below. Adding a unit means changing the max, the array
        // and Globals.Unit together, in the same order.
        mPickerUnits.setMaxValue(4);
        mPickerUnits.setDisplayedValues(new String[] {"Feet", "Meters", "Kilometers", "Miles", "Automatic"});
        mPickerUnits.setValue(Globals.mUnit.getValue());

        mBtnSaveUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new unit is used from the next location update on.
                Globals.mUnit.setValue(mPickerUnits.getValue());
                // The global holds the unit for this run, and the stored value keeps it across
                // restarts.
                UserPreferences.saveUnit(getActivity(), Globals.mUnit.getValue());

                dismiss();
            }
        });

        mBtnCancelUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves both the global and the stored unit unchanged.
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
