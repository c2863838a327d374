/*
 * Edits a single free-text note kept in UserPreferences. onCreateView pre-fills the field with any
 * saved note. Save stores the text, asks the Home activity to refresh its note state, dismisses
 * the parent dialog fragment and logs an analytics event. Cancel either pops the parent's child
 * back stack or dismisses the parent.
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
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import evnora.trackmycar.R;
import evnora.trackmycar.activities.Home;
import evnora.trackmycar.tools.UserPreferences;

public class AttachNote extends DialogFragment
{
    private TextView    mTxtNote;
    private Button      mBtnCancelAttachNote, mBtnSaveNote;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_attach_note, container, false);
        mBtnCancelAttachNote    = (Button) view.findViewById(R.id.btnCancelAttachNote);
        mBtnSaveNote            = (Button) view.findViewById(R.id.btnSaveNote);
        mTxtNote                = (EditText) view.findViewById(R.id.txtNote);

        if (UserPreferences.attachedNoteExists(getActivity()))
        {
            mTxtNote.setText(UserPreferences.getAttachedNote(getActivity()));
        }

        mBtnCancelAttachNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With exactly one entry on the parent's child back stack, popping returns the
                // parent to its earlier content. With zero entries or more than one, the whole
                // parent dialog is dismissed instead, so the parent must be a DialogFragment.
                if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() == 1)
                {
                    getParentFragment().getChildFragmentManager().popBackStack();
                }
                else
                {
                    ((DialogFragment)getParentFragment()).dismiss();
                }
            }
        });

        mBtnSaveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The text is passed exactly as typed, with no trimming or empty check. The cast
                // that follows requires the host activity to be Home.
                UserPreferences.saveAttachedNote(getActivity(),
                                                   mTxtNote.getText().toString());

                ((Home) getActivity()).checkForExistingNote();

                ((DialogFragment) getParentFragment()).dismiss();

                Answers.getInstance().logCustom(new CustomEvent(getString(R.string.NoteEvent))
                        .putCustomAttribute("Action", "Save"));
            }
        });

        return view;
    }
}
