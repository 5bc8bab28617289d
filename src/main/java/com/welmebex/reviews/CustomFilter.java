package com.welmebex.reviews;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

//filters the home list by company name, ignoring case
public class CustomFilter extends Filter {

    HomeAdapter adapter;
    List<HomeClass> filterList;

    public CustomFilter(List<HomeClass> filterList, HomeAdapter adapter) {
        this.adapter = adapter;
        this.filterList = filterList;
    }

    //runs on a background thread: keep the entries whose name contains the typed text
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        FilterResults results = new FilterResults();
        List<HomeClass> filtered = new ArrayList<>();

        // An empty or null query publishes a copy of the whole list, which clears any earlier
        // filter.
        if (constraint == null || constraint.length() == 0) {

            filtered.addAll(filterList);

        } else {

            // Both sides are upper-cased, so "roma" matches "Cafe Roma"; null entries and entries
            // without a name never match.
            String text = constraint.toString().toUpperCase();

            for (HomeClass home : filterList) {
                if (home != null && home.getCompany_name() != null
                        && home.getCompany_name().toUpperCase().contains(text)) {
                    filtered.add(home);
                }
            }
        }

        results.count = filtered.size();
        results.values = filtered;

        return results;
    }

    //runs on the main thread: show the filtered list
    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {

        // The adapter gets the new list, and filterList stays the full source for the next query.
        adapter.mHomeList = (List<HomeClass>) results.values;
        adapter.notifyDataSetChanged();
    }
}
