/*
 * Lets the user edit the car description stored in UserPreferences, showing a default label when
 * none is saved. Save writes the text, falling back to the default when the text is blank. Both
 * buttons close the dialog by popping the parent fragment's child back stack.
 */
package evnora.trackmycar.fragments.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import evnora.trackmycar.R;
import evnora.trackmycar.tools.UserPreferences;

public class CarDescription extends DialogFragment
{
    private EditText    mTxtCarDescription;
    private Button      mBtnSaveCarDescription, mBtnCancelCarDescription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_car_description, container, false);
        mBtnSaveCarDescription      = (Button) view.findViewById(R.id.btnSaveCarDescription);
        mBtnCancelCarDescription    = (Button) view.findViewById(R.id.btnCancelCarDescription);
        mTxtCarDescription          = (EditText) view.findViewById(R.id.txtCarDescription);

        if (UserPreferences.carDescriptionExists(getActivity()))
        {
            mTxtCarDescription.setText(UserPreferences.getCarDescription(getActivity()));
        }
        else
        {
            mTxtCarDescription.setText("My Awesome Car");
        }

        mBtnSaveCarDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String carDescription = mTxtCarDescription.getText().toString();

                // Blank means empty after trimming: "   " becomes the default label, while " Red
                // van " is saved with its spaces kept, because only the check uses the trimmed
                // copy.
                if (carDescription.trim().equals(""))
                    carDescription = "My Awesome Car";

                UserPreferences.saveCarDescription(getActivity(), carDescription);

                // Closing happens only after the save. The dialog disappears only if it sits on
                // the parent's child back stack.
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });

        mBtnCancelCarDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });

        return view;
    }
}
