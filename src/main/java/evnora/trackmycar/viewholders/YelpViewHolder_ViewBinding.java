/*
 * ButterKnife binding for YelpViewHolder: the constructor looks up each row view by id and assigns
 * it to the holder's matching field, and unbind clears those fields so the holder drops its view
 * references. Binding must happen before the fields are read, and unbind may run only once.
 */
package evnora.trackmycar.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import evnora.trackmycar.R;

public class YelpViewHolder_ViewBinding<T extends YelpViewHolder> implements Unbinder
{
    protected T target;

    @UiThread
    public YelpViewHolder_ViewBinding(T target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws when a view with this id is absent or of another type; the
        // string names the field in that error.
        target.mTxtBusinessName = Utils.findRequiredViewAsType(source, R.id.txtBusinessName, "field 'mTxtBusinessName'", TextView.class);
        target.mTxtCategory = Utils.findRequiredViewAsType(source, R.id.txtBusinessCategory, "field 'mTxtCategory'", TextView.class);
        target.mTxtDistanceFrom = Utils.findRequiredViewAsType(source, R.id.txtDistanceFrom, "field 'mTxtDistanceFrom'", TextView.class);
        target.mImgBusiness = Utils.findRequiredViewAsType(source, R.id.imgBusiness, "field 'mImgBusiness'", ImageView.class);
        target.mImgRating = Utils.findRequiredViewAsType(source, R.id.imgRating, "field 'mImgRating'", ImageView.class);
        target.mTxtReviewCount = Utils.findRequiredViewAsType(source, R.id.txtReviewCount, "field 'mTxtReviewCount'", TextView.class);
        target.mTxtIsOpen = Utils.findRequiredViewAsType(source, R.id.txtIsOpen, "field 'mTxtIsOpen'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // A null target means unbind already ran, so a second call fails instead of silently
        // passing.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mTxtBusinessName = null;
        target.mTxtCategory = null;
        target.mTxtDistanceFrom = null;
        target.mImgBusiness = null;
        target.mImgRating = null;
        target.mTxtReviewCount = null;
        target.mTxtIsOpen = null;

        this.target = null;
    }
}
