package evnora.trackmycar.fragments.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import evnora.trackmycar.R;
import evnora.trackmycar.tools.UserPreferences;

/**
 * Dialog holding the note pages: ViewNote when a note is saved, otherwise AttachNote.
 */
public class NoteContainer extends DialogFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_note_container, container, false);

        // A recreated dialog gets its child pages back from the saved state.
        if (savedInstanceState == null) {
            Fragment fragment;
            // The first page depends on whether a note is saved when the dialog first opens. A
            // later save or delete does not swap it from here.
            if (UserPreferences.attachedNoteExists(getActivity())) {
                fragment = new ViewNote();
            } else {
                fragment = new AttachNote();
            }

            // Not added to the back stack: AttachNote's cancel pops only when it was opened from
            // ViewNote (one entry), and otherwise dismisses this dialog.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainerNote, fragment)
                    .commit();
        }

        // On recreation the view is returned empty, and the child manager puts the saved page back
        // into fragmentContainerNote.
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
