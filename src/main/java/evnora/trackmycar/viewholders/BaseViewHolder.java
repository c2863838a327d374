/*
 * Base holder for RecyclerView rows that show Realm objects: the constructor keeps the row view
 * and binds its annotated fields, and subclasses fill each row in onBind.
 */
package evnora.trackmycar.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import io.realm.RealmObject;

public abstract class BaseViewHolder<T extends RealmObject> extends RecyclerView.ViewHolder
{
    private View mMainView;

    BaseViewHolder(View itemView)
    {
        super(itemView);
        mMainView = itemView;
        // Binding runs once here, so subclass view fields are set before any onBind call.
        ButterKnife.bind(this, mMainView);
    }

    public View getMainView()
    {
        return mMainView;
    }

    public Context getContext()
    {
        return mMainView.getContext();
    }

    public abstract void onBind(T data);

    protected void setImageWithGlide(ImageView view, byte[] image)
    {
    }
}
