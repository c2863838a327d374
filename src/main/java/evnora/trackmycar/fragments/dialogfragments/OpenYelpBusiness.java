/*
 * Asks the user to confirm opening a Yelp business. On yes it starts the web intent built from the
 * business's URL and then closes; on no it only closes. createInstance copies just the entry's
 * name and URL into the arguments, and onCreateView reads them back to fill the question text and
 * the yes handler, so the entry object itself is not kept.
 */
package evnora.trackmycar.fragments.dialogfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import evnora.trackmycar.R;
import evnora.trackmycar.Utilities;
import evnora.trackmycar.entities.YelpEntry;

/**
 * Asks whether to open a Yelp business's page, and opens it in a browser on yes.
 */
public class OpenYelpBusiness extends DialogFragment
{
    /**
     * Copies of the argument values, set in onCreateView before either click handler can use them.
     */
    private String mName, mUrl;

    private TextView mTxtOpenYelpBusiness;
    private Button mBtnYesOpenYelpBusiness, mBtnNoOpenYelpBusiness;

    /**
     * The entry's name and page go in the arguments, so a fragment recreated by the system still
     * has them.
     */
    public static OpenYelpBusiness createInstance(YelpEntry entry)
    {
        OpenYelpBusiness instance = new OpenYelpBusiness();
        Bundle arguments = new Bundle();
        // Only these two strings are carried; the dialog shows and opens nothing else from the
        // entry.
        arguments.putString("Name", entry.getName());
        arguments.putString("Url", entry.getUrl());
        instance.setArguments(arguments);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mName = getArguments().getString("Name");
        mUrl = getArguments().getString("Url");
        View view = inflater.inflate(R.layout.dialogfragment_open_yelp_business, container, false);
        mTxtOpenYelpBusiness    = (TextView) view.findViewById(R.id.txtOpenYelpBusiness);
        mBtnYesOpenYelpBusiness = (Button) view.findViewById(R.id.btnYesOpenYelpBusiness);
        mBtnNoOpenYelpBusiness  = (Button) view.findViewById(R.id.btnNoOpenYelpBusiness);

        // Example: an entry named Corner Cafe gives the question Open Corner Cafe on Yelp?
        mTxtOpenYelpBusiness.setText("Open " + mName + " on Yelp?");

        mBtnYesOpenYelpBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity runs before dismiss, while the fragment is still attached to its
                // activity.
                startActivity(Utilities.getWebIntent(mUrl));
                dismiss();
            }
        });

        mBtnNoOpenYelpBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
