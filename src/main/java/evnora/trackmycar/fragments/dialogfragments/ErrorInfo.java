/*
 * Shows a modal error message that the user leaves by pressing its OK button. The header, body and
 * kill flag are passed to createInstance and held in fields, which setRetainInstance keeps across
 * configuration changes. OK either ends the app's process or calls an optional listener and then
 * dismisses the dialog. The title bar is hidden through the dialog window.
 */
package evnora.trackmycar.fragments.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import evnora.trackmycar.R;
import evnora.trackmycar.Utilities;

public class ErrorInfo extends DialogFragment
{
    private boolean             mShouldKillApp;
    private OnDismissedListener mDismissedListener;
    private String              mHeaderText, mBodyText;

    public static ErrorInfo createInstance(String headerText,
                                           String bodyText,
                                           boolean shouldKillApp)
    {
        ErrorInfo dialogFragment = new ErrorInfo();
        dialogFragment.mShouldKillApp  = shouldKillApp;
        dialogFragment.mHeaderText = headerText;
        dialogFragment.mBodyText = bodyText;

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Because the dialog is not cancelable, the back key and taps outside do not close it, so
        // in this code the OK handler is the way out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_error_info, container, false);

        TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        TextView txtBody = (TextView) view.findViewById(R.id.txtBody);

        // A null or empty header or body leaves in place the text the layout already has.
        if (!Utilities.isNullOrEmpty(mHeaderText))
        {
            txtHeader.setText(mHeaderText);
        }
        if (!Utilities.isNullOrEmpty(mBodyText))
        {
            txtBody.setText(mBodyText);
        }

        view.findViewById(R.id.btnOkay).setOnClickListener((v) -> {
            if (mShouldKillApp)
            {
                // Killing the process skips both the listener and dismiss(), and nothing after
                // this call runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else
            {
                // The listener runs before dismiss(). It is null if setOnDismissedListener was
                // never called.
                if (mDismissedListener != null)
                    mDismissedListener.onDismissed();

                dismiss();
            }
        });

        return view;
    }

    public void setOnDismissedListener(OnDismissedListener listener)
    {
        mDismissedListener = listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // hide the title bar - must be done prior to setting content view
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // requestFeature must come before super, because DialogFragment sets the dialog's content
        // view in onActivityCreated, and window features cannot be requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
    }

    public interface OnDismissedListener
    {
        /**
         * Called when a user clicks Ok to dismiss this dialog
         */
        void onDismissed();
    }
}
