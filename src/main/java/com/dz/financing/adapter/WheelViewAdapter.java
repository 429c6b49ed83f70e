package com.dz.financing.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter.
 */
public interface WheelViewAdapter {
    // Get count of items
    int getItemsCount();

    // Get view for item number 'index'
    View getItem(int index, View convertView, ViewGroup parent);

    // Get view for additional item (for 'empty' value) 
    View getEmptyItem(View convertView, ViewGroup parent);

    //Register an observer that is called when changes happen to the data used by this adapter.
    void registerDataSetObserver(DataSetObserver observer);

    // Unregister an observer
    void unregisterDataSetObserver(DataSetObserver observer);
}
