/*
 * Base for photo adapters that keeps the context, the list view and the backing list, and answers
 * count, item and id from that list, leaving getView to subclasses. The short constructor fills in
 * a default placeholder drawable and image view id.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.drarorel.dossier.R;

import java.util.List;

public abstract class SyncPhotoBaseAdapter<T> extends BaseAdapter
{
	protected Context context;
	protected List<?> mList;
	protected AbsListView mListView;
	protected int defaultImageDrawable = R.drawable.placeholder_pic;
	protected int defaultImageViewId = R.id.imgThun;
	
	public SyncPhotoBaseAdapter(Context context , AbsListView listView, List<?> list, int defaultImageDrawable, int defaultImageViewId)
	{
		super();
		this.context = context;
		this.mList = list;
		this.mListView = listView;
		this.defaultImageDrawable = defaultImageDrawable;
		this.defaultImageViewId = defaultImageViewId;
	}
	public SyncPhotoBaseAdapter(Context context , AbsListView listView, List<?> list)
	{
		this(context, listView, list, R.drawable.placeholder_pic, R.id.imgThun);
	}
	@Override
	public int getCount()
	{
		// A null list counts as empty, and getItem returns null for it.
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mList == null ? null : mList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they are not stable across list changes.
		return position;
	}
	
}
