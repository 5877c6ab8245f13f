/*
 * Default adapter plumbing: getEmptyView returns null, and data-set observers are kept in a list
 * created on the first registration.
 */
package com.sj.pay.sdk.app.common.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseWheelAdapter implements WheelAdapter {
    private List<DataSetObserver> observers;

    @Override
    public View getEmptyView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if(this.observers==null){
            this.observers=new LinkedList<DataSetObserver>();
        }
       // Duplicates are not checked, so registering the same observer twice adds it twice. Each
       // unregister call removes one occurrence.
       this.observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if(this.observers!=null){
            this.observers.remove(observer);
        }
    }
}
