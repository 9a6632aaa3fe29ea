/*
 * Shows up to MAX_PHOTOS selected image paths as thumbnails in a RecyclerView, followed by a plus
 * cell while below that limit. setImages loads the paths, the plus cell asks the listener to add
 * images, a thumbnail tap reports its position, and the mark view on a thumbnail removes that path
 * in place. The showPlus flag and imagePaths together decide the item count and which position is
 * the plus cell.
 */
package com.galvavex.assistant.activity.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;

import java.util.ArrayList;

public class ProposeImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_PLUS = 0;
	private static final int TYPE_IMAGE = 1;
	/**
	 * Upper bound for the image paths; at exactly this count the trailing plus cell is hidden.
	 */
	public static final int MAX_PHOTOS = 9;
	
	private Context context;
	private ArrayList<String> imagePaths;
	/**
	 * True when a plus cell follows the images; getItemCount and getItemViewType both read it, so
	 * it has to change together with imagePaths.
	 */
	private boolean showPlus = true;
	private OnImageClickListener listener;
	
	public interface OnImageClickListener {
		void onAddClick(View clickView);
		void onImageClick(View clickView , int position);
	}
	
	public ProposeImageAdapter(Context context) {
		this.context = context;
		this.imagePaths = new ArrayList<String>();
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * A non-empty list is kept by reference, so later removals through the mark view also change
	 * the caller's list; null or empty clears whatever list is currently held. Example: 3 paths
	 * give showPlus true and 4 items.
	 */
	public void setImages(ArrayList<String> images) {
		if(images != null && images.size() > 0) {
			this.imagePaths = images;
		} else {
			this.imagePaths.clear();
		}
		showPlus = this.imagePaths.size() == MAX_PHOTOS ? false : true;
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
		case TYPE_IMAGE:
			View view = LayoutInflater.from(context).inflate(R.layout.item_propose_list, null);
			holder = new ImageViewHolder(view);
			break;
		case TYPE_PLUS:
			View view2 = LayoutInflater.from(context).inflate(R.layout.item_propose_list_plus, null);
			holder = new PlusViewHolder(view2);
			break;
		}
		return holder;
	}

	/**
	 * Plus cells only forward clicks to onAddClick. Image cells load the path with Glide,
	 * center-cropped over a placeholder, report thumbnail taps with the position from this bind,
	 * and delete the path on a tap of the mark view.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if(holder instanceof PlusViewHolder) {
			((PlusViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onAddClick(holder.itemView);
			}
			});
		} else {
			ImageViewHolder ivHolder = (ImageViewHolder) holder;
			String path = imagePaths.get(position);
			Glide.with(context)
					.load(path)
					.centerCrop()
					.placeholder(R.drawable.ic_launcher)
					.crossFade()
					.into(ivHolder.thumbImage);
			
			ivHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onImageClick(holder.itemView, position);
				}
			});
			
			ivHolder.markImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The bound position can be stale once earlier items are removed, so the
					// current adapter position is used instead.
					int pos = holder.getAdapterPosition();
					// NO_POSITION means the holder is no longer tied to an item; that case and a
					// position past the last path are ignored.
					if (pos == RecyclerView.NO_POSITION || pos >= imagePaths.size()) {
						return;
					}
					imagePaths.remove(pos);
					// showPlus changes before notifying, and a plus cell that appears is inserted.
					boolean hadPlus = showPlus;
					showPlus = imagePaths.size() == MAX_PHOTOS ? false : true;
					ProposeImageAdapter.this.notifyItemRemoved(pos);
					// Example: with 9 images and no plus cell, removing one leaves 8, showPlus
					// turns true, and the plus cell is inserted at getItemCount() - 1 = 8.
					if (!hadPlus && showPlus) {
						ProposeImageAdapter.this.notifyItemInserted(getItemCount() - 1);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return showPlus ? imagePaths.size() + 1 : imagePaths.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is the plus cell only while showPlus holds; with 9 images every
		// position is an image.
		return showPlus && position == getItemCount() - 1 ? TYPE_PLUS : TYPE_IMAGE;
	}
	
	class ImageViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbImage;
		private ImageView markImage;
		
		public ImageViewHolder(View view) {
			super(view);
			thumbImage = (ImageView) this.itemView.findViewById(R.id.iv_thumb);
			markImage = (ImageView) this.itemView.findViewById(R.id.iv_mark);
		}
	}
	
	class PlusViewHolder extends RecyclerView.ViewHolder {
		private ImageView plusImage;
		
		public PlusViewHolder(View view) {
			super(view);
			plusImage = (ImageView) view.findViewById(R.id.iv_plus);
		}
	}
}
