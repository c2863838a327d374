/*
 * Fills one business row from a YelpEntry. The image loads by URL, and the text views get the
 * name, first category, open state, distance and review count, with the last few formatted from
 * string resources. A star image is then picked to match the rating. The text views are set on
 * each bind, so a recycled row shows only the current item's text.
 */
package evnora.trackmycar.viewholders;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import evnora.trackmycar.R;
import evnora.trackmycar.entities.YelpEntry;

public class YelpViewHolder extends BaseViewHolder<YelpEntry>
{
    @BindView(R.id.txtBusinessName) TextView mTxtBusinessName;
    @BindView(R.id.txtBusinessCategory) TextView mTxtCategory;
    @BindView(R.id.txtDistanceFrom) TextView mTxtDistanceFrom;
    @BindView(R.id.txtReviewCount) TextView mTxtReviewCount;
    @BindView(R.id.txtIsOpen) TextView mTxtIsOpen;
    @BindView(R.id.imgBusiness) ImageView mImgBusiness;
    @BindView(R.id.imgRating) ImageView mImgRating;

    public YelpViewHolder(View view)
    {
        super(view);
    }

    @Override
    public void onBind(YelpEntry data)
    {
        // Glide loads the image asynchronously and places it in mImgBusiness; with(view) ties the
        // request to that view's lifecycle.
        Glide.with(getMainView()).load(data.getImageURL()).into(mImgBusiness);

        mTxtBusinessName.setText(data.getName());
        if (data.getCategories() != null && data.getCategories().size() > 0)
        {
            // Only the first category's title is shown; with none, the text is cleared, since rows
            // are recycled.
            mTxtCategory.setText(data.getCategories().get(0).getTitle());
        }
        else { mTxtCategory.setText(""); }

        // Open state defaults to green and the Open string, and a closed entry switches both to
        // red and Closed; the colour is a resource id, resolved to a colour value only at
        // setTextColor.
        int txtIsOpenColor = R.color.Green;
        String txtIsOpenText = getContext().getResources().getString(R.string.Open);
        if (!data.isOpen())
        {
            txtIsOpenColor = R.color.Red;
            txtIsOpenText = getContext().getResources().getString(R.string.Closed);
        }
        mTxtIsOpen.setText(txtIsOpenText);
        mTxtIsOpen.setTextColor(ContextCompat.getColor(getContext(), txtIsOpenColor));

        // Distance is given in metres; convert to miles
        double milesFrom = data.getDistance() / 1609.34;
        // The double is the format argument of DistanceFromInMiles; e.g. 3218.68 metres gives 2.0
        // miles before formatting.
        String milesFromVal = getContext().getResources().getString(R.string.DistanceFromInMiles, milesFrom);
        mTxtDistanceFrom.setText(milesFromVal);

        // The review count is passed as the format argument of the ReviewCount string.
        String reviewCount = getContext().getResources().getString(R.string.ReviewCount, data.getReviewCount());
        mTxtReviewCount.setText(reviewCount);

        // Ratings are matched by exact equality at half steps from 0 to 5; a value outside that
        // set, such as 0.5, leaves the image as it was.
        if (data.getRating() == 0) { mImgRating.setImageResource(R.mipmap.stars_small_0); }
        else if (data.getRating() == 1) { mImgRating.setImageResource(R.mipmap.stars_small_1); }
        else if (data.getRating() == 1.5) { mImgRating.setImageResource(R.mipmap.stars_small_1_half); }
        else if (data.getRating() == 2) { mImgRating.setImageResource(R.mipmap.stars_small_2); }
        else if (data.getRating() == 2.5) { mImgRating.setImageResource(R.mipmap.stars_small_2_half); }
        else if (data.getRating() == 3) { mImgRating.setImageResource(R.mipmap.stars_small_3); }
        else if (data.getRating() == 3.5) { mImgRating.setImageResource(R.mipmap.stars_small_3_half); }
        else if (data.getRating() == 4) { mImgRating.setImageResource(R.mipmap.stars_small_4); }
        else if (data.getRating() == 4.5) { mImgRating.setImageResource(R.mipmap.stars_small_4_half); }
        else if (data.getRating() == 5) { mImgRating.setImageResource(R.mipmap.stars_small_5); }
    }
}
