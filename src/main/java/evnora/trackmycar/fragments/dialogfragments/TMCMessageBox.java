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

/***
 * Used as a MessageBox for basic Confirmations. Utilizes variable declarations for changing text
 * and selections based on the message supplied and the MessageBoxType.
 *
 * Implementers shall supply the proper title, message, and type for creating the message box via
 * the supplied and exposed Factory method.
 */
public class TMCMessageBox extends DialogFragment {
    private String mTitle, mMessagePrompt, mErrorMessage;

    private Button mBtnConfirm, mBtnNo;
    private TextView mTxtTitle, mTxtMessagePrompt, mTxtAccuracy, mTxtErrorMessage;
    private MessageBoxType mMessageBoxType;

    private OnSelectionMadeListener mListener;

    /***
     * Enum specifying what type of message box of available options of Yes/No, Okay, or TourMode.
     *
     * Yes/No keeps both buttons with their layout labels.
     * Okay displays a single button with a message of "Okay"
     * Tour Mode displays two buttons with messages "Got It" and "Stop Tour".
     */
    public enum MessageBoxType{
        YesNo,
        Okay,
        TourMode
    }

    /**
     * The texts and type go in the arguments, so a fragment recreated by the system after a
     * configuration change still has them. The listener cannot go there and is not kept.
     */
    public static TMCMessageBox CreateInstance(String title, String message, MessageBoxType type,
                                               String errorMessage){
        TMCMessageBox instance = new TMCMessageBox();
        Bundle arguments = new Bundle();
        arguments.putString("Title", title);
        arguments.putString("Message", message);
        arguments.putSerializable("Type", type);
        arguments.putString("ErrorMessage", errorMessage);
        instance.setArguments(arguments);
        return instance;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mTitle = getArguments().getString("Title");
        mMessagePrompt = getArguments().getString("Message");
        mMessageBoxType = (MessageBoxType) getArguments().getSerializable("Type");
        mErrorMessage = getArguments().getString("ErrorMessage");
        View view = inflater.inflate(R.layout.dialogfragment_messagebox, container, false);

        mBtnConfirm = (Button)view.findViewById(R.id.btnYes);
        mBtnNo = (Button)view.findViewById(R.id.btnNo);
        mTxtTitle = (TextView)view.findViewById(R.id.title);
        mTxtMessagePrompt = (TextView)view.findViewById(R.id.message);
        mTxtErrorMessage = (TextView)view.findViewById(R.id.errorMessage);

        mTxtTitle.setText(mTitle);
        mTxtMessagePrompt.setText(mMessagePrompt);
        // The error text is filled in here but shown only when showErrorMessage is called.
        mTxtErrorMessage.setText(mErrorMessage);

        // YesNo matches neither branch and keeps the labels from the layout.
        if(mMessageBoxType == MessageBoxType.Okay){
            mBtnConfirm.setText("Okay");
            mBtnNo.setVisibility(View.GONE);
        } else if(mMessageBoxType == MessageBoxType.TourMode){
            mBtnConfirm.setText("Got It");
            mBtnNo.setText("Stop Tour");
        }

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){mListener.Confirm();}
                // Both buttons dismiss even when no listener is attached.
                dismiss();
            }
        });
        mBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){mListener.No();}
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title feature has to be requested before super.onActivityCreated, or the window
        // throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        //For Animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    }

    public interface OnSelectionMadeListener{
        void Confirm();
        void No();
    }

    /***
     * Sets the local instance of OnSelectionMadeListener reference with the provided Listener
     * interface to retrieve the appropriate events of Confirm or No.
     * @param listener Instance of OnSelectionMadeListener.
     */
    public void setOnSelectionMadeListener(OnSelectionMadeListener listener){
        mListener = listener;
    }

    /***
     * Un-hide the error message view.
     */
    public void showErrorMessage(){
        // Works only after onCreateView has run; before that the view field is null.
        mTxtErrorMessage.setVisibility(View.VISIBLE);
    }
}
