/*
 * Shows a list of menu entries as rows built from the menu_item layout, each with a description
 * text and an icon decoded from a drawable resource ID. The same list is given to the base adapter
 * and read directly by getCount and getView.
 */
package evnora.trackmycar.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evnora.trackmycar.R;
import evnora.trackmycar.entities.TMCMenuItem;

import java.util.ArrayList;

public class ListViewAdapter_MenuItems extends ArrayAdapter<TMCMenuItem> {

    private ArrayList<TMCMenuItem> mDataSet;
    private Context mContext;

    public ListViewAdapter_MenuItems(Context context, ArrayList<TMCMenuItem> dataSet) {
        super(context, R.layout.menu_item, dataSet);
        mDataSet = dataSet;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View result;

        if (convertView == null) {
            // attachToRoot is false so the ListView adds the row itself, while the parent still
            // supplies its layout params.
            result = LayoutInflater.from(mContext).inflate(R.layout.menu_item, parent, false);
        } else {
            result = convertView;
        }

        TMCMenuItem menuItem = mDataSet.get(position);

        TextView menuDescription = (TextView) result.findViewById(R.id.menuDescription);
        menuDescription.setText(menuItem.mDescription);

        ImageView icon = (ImageView) result.findViewById(R.id.menuIcon);
        // The bitmap is decoded again on every bind, including for a reused row.
        icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), menuItem.mResourceID));

        return result;
    }
}
