/*
 * Shows a permission's title and rationale in a dialog and, when the request button is tapped,
 * asks the system for that single permission with the caller's request code, then closes.
 * createInstance stores all five values in the arguments; onCreate reads them back and sets
 * whether the dialog can be cancelled, and onCreateView fills the texts and hides the decline
 * button for a high priority request. With high priority the user can therefore leave the dialog
 * only through the request button.
 */
package evnora.trackmycar.fragments.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import evnora.trackmycar.R;

/**
 * Explains why a permission is needed and asks for it again. A high priority request cannot be
 * declined; a low priority one can.
 */
public class RetryPermission extends DialogFragment
{
    /**
     * Read in onCreate, which runs before onCreateView, so the texts and the permission are ready
     * when the view is built.
     */
    private String mTitle, mRationale, mPermission;
    private int mRequestCode;
    /**
     * True hides the decline button and turns off cancelling, so Back and taps outside do not
     * close the dialog.
     */
    private boolean mHighPriority;

    private TextView mTxtPermissionTitle, mTxtPermissionRationale;
    private Button mBtnRequestPermission, mBtnDeclinePermission;

    /**
     * The values go in the arguments, so a fragment recreated by the system still has them.
     */
    public static RetryPermission createInstance(String title, String rationale, String permission,
                                                 int requestCode, boolean highPriority)
    {
        RetryPermission instance = new RetryPermission();
        Bundle arguments = new Bundle();
        arguments.putString("Title", title);
        arguments.putString("Rationale", rationale);
        arguments.putString("Permission", permission);
        arguments.putInt("RequestCode", requestCode);
        arguments.putBoolean("HighPriority", highPriority);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getArguments().getString("Title");
        mRationale = getArguments().getString("Rationale");
        mPermission = getArguments().getString("Permission");
        // getInt gives 0 and getBoolean false for missing keys, so a dialog built without
        // createInstance would request with code 0 and act as low priority.
        mRequestCode = getArguments().getInt("RequestCode");
        mHighPriority = getArguments().getBoolean("HighPriority");
        // A high priority permission has to be answered through the request button.
        setCancelable(!mHighPriority);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_retry_permission, container, false);
        mTxtPermissionTitle     = (TextView) view.findViewById(R.id.txtPermissionTitle);
        mTxtPermissionRationale = (TextView) view.findViewById(R.id.txtPermissionRationale);
        mBtnRequestPermission   = (Button) view.findViewById(R.id.btnRequestPermission);
        mBtnDeclinePermission   = (Button) view.findViewById(R.id.btnDeclinePermission);

        mTxtPermissionTitle.setText(mTitle);
        mTxtPermissionRationale.setText(mRationale);

        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
        if (mHighPriority) {
            mBtnDeclinePermission.setVisibility(View.GONE);
        }

        mBtnRequestPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives in the activity's onRequestPermissionsResult with this code.
                ActivityCompat.requestPermissions(getActivity(), new String[]{mPermission}, mRequestCode);
                // The dialog closes as soon as the request is sent, not when the answer comes
                // back.
                dismiss();
            }
        });

        mBtnDeclinePermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog; no request is made, so the activity receives
                // no result for this request code.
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
