/*
 * Backs a list view with a replaceable list of items. Whenever the data is refreshed, it first
 * tells an optional listener whether the adapter is now empty, then lets the base class redraw.
 * Subclasses supply only the row views, and each item id is simply its position.
 */
package cn.ixviren.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ixviren.app.listener.DataSetChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter的扩展类，主要用于在变化的时候通知是否为空
 */
public abstract class ExtendBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;
    protected List<T> models = new ArrayList<T>();

    protected DataSetChangedListener mDataSetChangedListener;

    public ExtendBaseAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setDataSetChangedListener(DataSetChangedListener listener) {
        mDataSetChangedListener = listener;
    }

    /**
     * The listener runs before the base notification, so it gets isEmpty() computed from the
     * current list size; a count of 0 gives true.
     */
    public void notifyDataSetChanged() {
        if (mDataSetChangedListener != null) {
            mDataSetChangedListener.onDataEmptyStateChanged(isEmpty());
        }
        super.notifyDataSetChanged();
    }

    /**
     * A null argument becomes a new empty list, so getCount and getItem never see null afterwards.
     * The passed list itself is stored, not copied, so later changes the caller makes to it show
     * up on the next notify.
     */
    public void updateData(List<T> models) {
        if (models != null)
            this.models = models;
        else
            this.models = new ArrayList<T>();

        notifyDataSetChanged();
    }

    public List<T> getData(){
        return models;
    }
    public ArrayList<T> getArrayListData() {
        return (ArrayList<T>) models;
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models == null ? (Integer) position : models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);


}
