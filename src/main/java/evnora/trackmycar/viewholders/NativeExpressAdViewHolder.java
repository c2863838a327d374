/*
 * Plain RecyclerView row holder that wraps its item view with no binding or extra behaviour.
 */
package evnora.trackmycar.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder
{
    public NativeExpressAdViewHolder(View itemView)
    {
        super(itemView);
    }
}
