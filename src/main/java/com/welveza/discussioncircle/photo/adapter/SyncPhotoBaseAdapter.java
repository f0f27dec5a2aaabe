/*
 * Serves as the base for photo grid adapters: it holds the item list, an inflater, the list view,
 * a placeholder drawable id and the id of the thumbnail ImageView. It supplies null-tolerant
 * getCount and getItem and uses positions as ids, leaving getView to subclasses.
 * OnImageLoadListener is the SyncPhotoLoader callback that finds the cell for a finished
 * ImageObjectVO in the list view and either fades in the loaded drawable or shows the placeholder
 * on error.
 */
package com.welveza.discussioncircle.photo.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.haozhixin.discussioncircle.R;
import com.welveza.discussioncircle.photo.asynctask.SyncPhotoLoader;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;

import java.util.List;

public abstract class SyncPhotoBaseAdapter<T> extends BaseAdapter{
	protected int defaultImageDrawable = R.drawable.placeholder_pic;
	protected int defaultImageViewId = R.id.imgThun;
	protected LayoutInflater inflater;
	protected Context context;
	protected List<?> mList;
	protected AbsListView mListView;
	

	/**
	 * The field initializers have run before this body, so the first listener is built from the
	 * class defaults; the one built last, with the list view and the caller's ids, is the one that
	 * stays.
	 */
	public SyncPhotoBaseAdapter(Context context,AbsListView listView,List<?> list,int defaultDrawableId,int imageViewId) {
		super();
		mImageLoadListener = new OnImageLoadListener(defaultImageDrawable, defaultImageViewId);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mList = list;
		this.mListView =  listView;
		this.defaultImageDrawable = defaultDrawableId;
		this.defaultImageViewId  = imageViewId;
		mImageLoadListener = new OnImageLoadListener(mListView,defaultDrawableId,imageViewId);
	}
	
	public SyncPhotoBaseAdapter(Context context,AbsListView listView,List<?> list){
		this(context,listView, list, R.drawable.placeholder_pic, R.id.imgThun);
	}

	OnImageLoadListener mImageLoadListener;
	
	@Override
	public int getCount() {
		return mList ==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list gives no rows and null items rather than throwing.
		return mList ==null?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class OnImageLoadListener implements SyncPhotoLoader.OnImageLoadListener{
		int defaultImageId;
		int defaultImageViewId;
		AbsListView mListView;
		
		public OnImageLoadListener(AbsListView listView,int defaultImageId,int defaultImageViewId){
			this.mListView = listView;
			this.defaultImageId = defaultImageId;
			this.defaultImageViewId = defaultImageViewId;
		}
		
		public OnImageLoadListener(int defaultImageId,int defaultImageViewId){
			this.defaultImageId = defaultImageId;
			this.defaultImageViewId = defaultImageViewId;
		}
		
		@Override
		public void onImageLoad(ImageObjectVO t, Drawable drawable) {
			// Finds the cell whose tag equals the item; if that cell has scrolled away or been
			// reused for another item, nothing changes.
			View view = mListView.findViewWithTag(t);
			if(view!=null&&drawable!=null){
				ImageView imgView = (ImageView) view.findViewById(defaultImageViewId);
				if(imgView!=null){
					// Layers transparent under the loaded image so that startTransition(200) fades
					// the image in over 200 ms.
					TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(android.graphics.Color.TRANSPARENT),
						     drawable }); 
					imgView.setImageDrawable(td);
					td.startTransition(200);

				}
			}
		}

		@Override
		public void onError(ImageObjectVO t) {
			View view = mListView.findViewWithTag(t);
			if(view!=null){
				ImageView imgView = (ImageView) view.findViewById(defaultImageViewId);
				if(imgView!=null){
					// On failure the cell gets the placeholder drawable passed at construction.
					imgView.setImageResource(defaultImageId);
				}
			}
		}
	}

}
