/*
 * getCount and getItem read resultList instead of the ArrayAdapter's own storage. The drop-down
 * therefore shows whatever the screen last put in that list, and the filter never fetches or
 * matches anything itself.
 */
package net.talrolor.panic.button.GooglePlaceAPI;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Shows resultList in an AutoCompleteTextView's drop-down. The screen fills resultList through
 * mPlaceAPI and then notifies the adapter, so the filter only publishes what is there.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    public ArrayList<String> resultList = new ArrayList<>();
    public PlaceAPI mPlaceAPI = new PlaceAPI();

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        // The list reads its size from here, so resultList should change only on the main thread,
        // followed by a notify call.
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = resultList;
                results.count = resultList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty list invalidates the data set; a non-empty one refreshes the shown
                // rows.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
