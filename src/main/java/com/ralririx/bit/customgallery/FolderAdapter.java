/*
 * Shows one row per image folder (bucket) held by MyApplication, using the bucket's first image
 * for the thumbnail and folder name, and checking the box of the currently selected bucket. The
 * constructor copies the bucket ids from the map's key set once, so row order and row count stay
 * fixed for this adapter's lifetime. It also restores the selected bucket from the static row
 * index MyApplication.selectedFolderPosition. A row click writes both the bucket id and the row
 * index back to MyApplication, passes the folder's first image to the optional listener, and
 * redraws all rows so that only the new choice is checked.
 */
package com.ralririx.bit.customgallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.application.MyApplication;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter {
    /**
     * Glide request manager bound to the context passed to the constructor, so image loads follow
     * that activity's lifecycle.
     */
    RequestManager imageLoader;
    private LayoutInflater inflater;
    private OnItemClickListener<Object> clickListener;
    private MyApplication myApplication;
    private GalleryImageSelectionActivity activity;
    /**
     * Row i shows the bucket bucketIds.get(i); later keys added to the application's map are not
     * picked up.
     */
    private ArrayList<Integer> bucketIds;

    public FolderAdapter(Context context) {
        this.imageLoader = Glide.with(context);
        this.myApplication = MyApplication.getInstance();
        bucketIds = new ArrayList<>(myApplication.getImagesByBucket().keySet());
        // The context must be a GalleryImageSelectionActivity, or this cast throws
        // ClassCastException.
        activity = ((GalleryImageSelectionActivity) context);
        // Restores the last chosen folder, so the map must be non-empty and
        // selectedFolderPosition must be a valid index, or get() throws.
        myApplication.setSelectedBucketId(bucketIds.get(MyApplication.selectedFolderPosition));
        inflater = LayoutInflater.from(context);
    }

    public int getBucketId(int i) {
        return bucketIds.get(i);
    }

    @Override
    public FolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view = inflater.inflate(R.layout.gal_items, group, false);
        FolderViewHolder holder = new FolderViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((FolderAdapter.FolderViewHolder) viewHolder, position);
    }

    public void bindHolder(FolderViewHolder holder, int position) {
        int bucketId = getBucketId(position);
        // Assumes every bucket has at least one image; for an empty bucket, get(0) throws.
        final ImageData imageData = myApplication.getImagesForBucket(bucketId).get(0);
        // Puts the name view in the selected state, which a TextView needs before it will run a
        // marquee, if its layout asks for one.
        holder.folderName.setSelected(true);
        holder.folderName.setText(imageData.folderName);
        imageLoader.load(imageData.imagePath).into(holder.thumbnail);
        // The checked state is recomputed on every bind from MyApplication's selected id, so a
        // recycled row never keeps an old tick.
        holder.checkBox.setChecked(bucketId == myApplication.getSelectedBucketId());
        holder.clickableArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores the bucket id, not the row index, while selectedFolderPosition keeps the
                // row index for the next constructor call.
                myApplication.setSelectedBucketId(bucketId);
                MyApplication.selectedFolderPosition = position;
                if(clickListener != null)
                    clickListener.onItemClick(v, imageData);
                // Rebinds every row, not just this one, so the folder that was checked before
                // loses its tick.
                notifyDataSetChanged();
            }
        });
    }

    public void setClickListener(OnItemClickListener<Object> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return bucketIds.size();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView thumbnail;
        TextView folderName;
        View rootView;
        /**
         * Taps are taken on this view rather than on the whole row.
         */
        private View clickableArea;

        public FolderViewHolder(View v) {
            super(v);
            rootView = v;
            this.checkBox = (CheckBox) rootView.findViewById(R.id.cbSelect);
            this.thumbnail = (ImageView) rootView.findViewById(R.id.imageView1);
            this.folderName = (TextView) rootView.findViewById(R.id.textView1);
            this.clickableArea = rootView.findViewById(R.id.clickableView);
        }
    }


}
