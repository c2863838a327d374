/*
 * Shows the credits dialog and turns parts of four credit lines into tappable links. Each
 * TextView's text comes from the layout. onCreateView copies that text into a SpannableString,
 * attaches two ClickableSpans at fixed character ranges (one for the resource's site, one for its
 * licence), puts the styled text back and enables LinkMovementMethod so that taps reach the spans.
 * The OK button closes the dialog by popping the parent fragment's child back stack.
 */
package evnora.trackmycar.fragments.dialogfragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import evnora.trackmycar.R;

public class About extends DialogFragment
{
    private Button mBtnOkAbout;
    private TextView mTxtIcons8, mTxtAndroidIcons, mFAB_OM, mFAM_JC;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_about, container, false);
        mTxtIcons8      = (TextView) view.findViewById(R.id.txtIcons8);
        mTxtAndroidIcons= (TextView) view.findViewById(R.id.txtAndroidIcons);
        mFAB_OM         = (TextView) view.findViewById(R.id.txtFAB_OM);
        mFAM_JC         = (TextView) view.findViewById(R.id.txtFAM_JC);

        mBtnOkAbout = (Button) view.findViewById(R.id.btnOkAbout);
        
        mBtnOkAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing relies on the parent's child back stack rather than dismiss(). The
                // dialog therefore expects a parent fragment; with no parent, getParentFragment()
                // returns null and this call throws NullPointerException.
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });

        // The span offsets below are character positions in the layout string, with the end
        // exclusive: (9, 15) covers the six characters at indices 9 to 14. If the layout text
        // changes, these numbers must change with it. An end past the text length makes setSpan
        // throw IndexOutOfBoundsException.
        SpannableString ss_icons8 = new SpannableString(mTxtIcons8.getText().toString());
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                // Each span sends an ACTION_VIEW intent with a web address, which the system hands
                // to an app able to open it, such as a browser. If no such app exists,
                // startActivity throws ActivityNotFoundException.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://icons8.com/"));
                startActivity(i);
            }
        };

        ClickableSpan clickableSpanCC = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://creativecommons.org/licenses/by-nd/3.0/"));
                startActivity(i);
            }
        };

        ss_icons8.setSpan(clickableSpan, 9, 15, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_icons8.setSpan(clickableSpanCC, 31, 33, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxtIcons8.setText(ss_icons8);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpans, so the
        // spans would be styled but not tappable.
        mTxtIcons8.setMovementMethod(LinkMovementMethod.getInstance());


        SpannableString ss_androidIcons = new SpannableString(mTxtAndroidIcons.getText().toString());
        ClickableSpan clickableSpanAndroidIcons = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.androidicons.com/#FreeIcons"));
                startActivity(i);
            }
        };

        ClickableSpan clickableSpanAndroidIconsCC = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://creativecommons.org/licenses/by-sa/4.0/"));
                startActivity(i);
            }
        };

        ss_androidIcons.setSpan(clickableSpanAndroidIcons, 9, 21, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_androidIcons.setSpan(clickableSpanAndroidIconsCC, 37, 39, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxtAndroidIcons.setText(ss_androidIcons);
        mTxtAndroidIcons.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString ss_FAB = new SpannableString(mFAB_OM.getText().toString());
        ClickableSpan clickableFAB = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://github.com/makovkastar/FloatingActionButton"));
                startActivity(i);
            }
        };

        ClickableSpan clickableMIT = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://opensource.org/licenses/MIT"));
                startActivity(i);
            }
        };

        // This link starts at offset 0, so it covers the first 21 characters of the text.
        ss_FAB.setSpan(clickableFAB, 0, 21, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_FAB.setSpan(clickableMIT, 58, 61, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        mFAB_OM.setText(ss_FAB);
        mFAB_OM.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString ss_FAM = new SpannableString(mFAM_JC.getText().toString());
        ClickableSpan clickableFAM = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://github.com/futuresimple/android-floating-action-button"));
                startActivity(i);
            }
        };

        ClickableSpan clickableApache = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.apache.org/licenses/LICENSE-2.0"));
                startActivity(i);
            }
        };

        ss_FAM.setSpan(clickableFAM, 0, 19, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_FAM.setSpan(clickableApache, 53, 59, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        mFAM_JC.setText(ss_FAM);
        mFAM_JC.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }
}
