package com.sj.pay.sdk.app.common.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配器
 */

public interface WheelAdapter {
    /**
     * 返回数据条数
     */
    int getItemsCount();

    /**
     * 获取滚轮数据
     */
    View getItemView(int index, View convertView, ViewGroup parent);

    /**
     * 获取空项视图
     * @param convertView the view to reuse
     * @param parent the parent View
     * @return the empty view
     */
    View getEmptyView(View convertView, ViewGroup parent);

    /**
     * The adapter keeps the observer until unregisterDataSetObserver is called with an equal
     * observer.
     */
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);


}
