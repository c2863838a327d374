/*
 * Shows the stored note as a child fragment inside a parent dialog, and its three buttons act on
 * that parent. Discard clears the saved note, asks Home to recheck for a note and dismisses the
 * parent. Edit swaps this view for AttachNote in the parent's child container. Okay only dismisses
 * the parent. The code casts its activity to Home and its parent to DialogFragment, so it must be
 * hosted that way.
 */
package evnora.trackmycar.fragments.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import evnora.trackmycar.R;
import evnora.trackmycar.activities.Home;
import evnora.trackmycar.tools.UserPreferences;

/***
 * The ViewNote Fragment is responsible for displaying the attached note of the user. It lets
 * users remove the attached note, or edit it, which replaces this fragment with the AttachNote
 * fragment inside the parent dialog.
 */
public class ViewNote extends DialogFragment {
    private TextView mTxtAttachedNote;
    private Button mBtnOkNote, mBtnDiscardNote, mBtnEditNote;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_view_note, container, false);

        mTxtAttachedNote = (TextView)view.findViewById(R.id.txtNote);
        mBtnDiscardNote = (Button)view.findViewById(R.id.btnDiscardNote);
        mBtnEditNote = (Button)view.findViewById(R.id.btnEditNote);
        mBtnOkNote = (Button)view.findViewById(R.id.btnOkNote);

        // The note is read once each time the view is created, so it is not refreshed while the
        // view is shown.
        mTxtAttachedNote.setText(UserPreferences.getAttachedNote(getActivity()));

        mBtnDiscardNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent(getString(R.string.NoteEvent))
                        .putCustomAttribute("Action", "Delete"));
                // The note is cleared before checkForExistingNote runs, so Home finds it gone when
                // it checks.
                UserPreferences.clearAttachedNote(getActivity());
                ((Home)getActivity()).checkForExistingNote();
                ((DialogFragment)getParentFragment()).dismiss();
            }
        });
        mBtnEditNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent(getString(R.string.NoteEvent))
                        .putCustomAttribute("Action", "Edit"));
                // This uses the parent's child manager because this fragment sits in
                // fragmentContainerNote there. The back stack entry lets a pop bring this view
                // back.
                getParentFragment().getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainerNote, new AttachNote(), "AttachNote")
                        .addToBackStack(null)
                        .commit();
            }
        });
        // This dismisses the parent rather than this fragment, since the dialog window belongs to
        // the parent.
        mBtnOkNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogFragment)getParentFragment()).dismiss();
            }
        });

        return view;
    }
}
