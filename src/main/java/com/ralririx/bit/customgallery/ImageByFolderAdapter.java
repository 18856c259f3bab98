/*
 * Shows a grid of the images in the currently selected bucket. It reads them from MyApplication on
 * every count and bind, so changing the selected bucket id and then notifying the adapter swaps
 * the whole grid. Each cell gets a highlighted border when its image has a count or its path is in
 * the selection. When the static GalleryImageSelectionActivity.isImageSelected flag is set, the
 * cell also gets a two-digit badge. Tapping a cell adds its image to the selection, up to 50
 * images, and shows the done menu item on the first pick. If the thumbnail has no image or the
 * limit is reached, the tap shows a toast instead.
 */
package com.ralririx.bit.customgallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.application.MyApplication;

public class ImageByFolderAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private RequestManager imageLoader;
    private OnItemClickListener<Object> clickListener;
    private MyApplication myApplication;
    private GalleryImageSelectionActivity activity;

    public ImageByFolderAdapter(Context context) {
        myApplication = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = Glide.with(context);
        // The context must be a GalleryImageSelectionActivity, or this cast throws.
        activity = ((GalleryImageSelectionActivity) context);
       }

    @Override
    public ImageByFolderAdapter.ImageViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view = inflater.inflate(R.layout.gal_items_by_folder, group, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((ImageViewHolder) viewHolder, position);
    }

    /**
     * Looks up the selected bucket on each call; an index past that bucket's size throws.
     */
    public ImageData getImageData(int i) {
        return myApplication.getImagesForBucket(myApplication.getSelectedBucketId()).get(i);
    }

    public void bindHolder(ImageViewHolder holder, final int position) {
        final ImageData imageData = getImageData(position);
        imageLoader.load(imageData.imagePath).into(holder.thumbnail);
        // A positive imageCount on the bucket's own ImageData gives the selected border.
        if (imageData.imageCount > 0)
            holder.thumbnail.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_imageview_rectangle));
        else {
            // Clearing this shared static flag also hides the badges of cells bound after this
            // one, until other code sets the flag again.
            GalleryImageSelectionActivity.isImageSelected = false;
            holder.thumbnail.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_imageview_rectangle_dummy));
        }

        // Matches by path rather than by object, so any selected entry with the same path as this
        // image gives the selected border.
        for (int i = 0; i < myApplication.getSelectedImages().size(); i++) {

            if (myApplication.getSelectedImages().get(i).imagePath.equals(imageData.imagePath)) {
                holder.thumbnail.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_imageview_rectangle));
            }

        }
        // A reused row may still show the count badge of the image it held before.
        holder.selectionCount.setText("");
        holder.selectionCount.setBackground(null);
        if (GalleryImageSelectionActivity.isImageSelected) {
            // If the same path was selected more than once, the badge shows the count of the last
            // matching entry; %02d turns 3 into "03" and leaves 123 as "123".
            for (int i = 0; i < myApplication.getSelectedImages().size(); i++) {
                ImageData imageData1 = myApplication.getSelectedImages().get(i);
                if (imageData1.imagePath.equals(imageData.imagePath)) {
                    holder.selectionCount.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_textview));
                    holder.selectionCount.setText(String.format("%02d", imageData1.imageCount));

                }
            }
        }

        holder.clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null drawable means Glide has not put an image into the view, either because
                // the load failed or has not finished, and the tap is refused.
                if (holder.thumbnail.getDrawable() == null) {

                    if (GalleryState.toast == null || GalleryState.toast.getView().getWindowVisibility() != View.VISIBLE) {
                        GalleryState.toast = Toast.makeText(myApplication, "Image currpted or not support.", Toast.LENGTH_SHORT);
                        GalleryState.toast.show();
                    }
                } else if (myApplication.getSelectedImages().size() < 50) {
                    myApplication.addSelectedImage(imageData);
                    // A size of 1 right after the add means this was the first pick; the static
                    // options menu must already exist, or this line throws.
                    if (myApplication.getSelectedImages().size() == 1) {
                        GalleryImageSelectionActivity.optionsMenu.findItem(R.id.menu_done).setVisible(true);
                    }
                    // Rebinds only this cell, so that its border and badge update.
                    notifyItemChanged(position);
                    if (clickListener != null)
                        clickListener.onItemClick(v, imageData);
                } else {
                    if (GalleryState.toast == null || GalleryState.toast.getView().getWindowVisibility() != View.VISIBLE) {
                        GalleryState.toast = Toast.makeText(v.getContext(), "You can't select more than 50 images", Toast.LENGTH_SHORT);
                        GalleryState.toast.show();
                    }
                }
            }
        });
    }

    public void setClickListener(OnItemClickListener<Object> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return myApplication.getImagesForBucket(myApplication.getSelectedBucketId()).size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View rootView;
        TextView selectionCount;
        View clickableArea;

        public ImageViewHolder(View v) {
            super(v);
            rootView = v;
            this.thumbnail = (ImageView) rootView.findViewById(R.id.imageView1);
            this.selectionCount = (TextView) rootView.findViewById(R.id.textView1);
            this.clickableArea = rootView.findViewById(R.id.clickableView);

        }
    }
}
