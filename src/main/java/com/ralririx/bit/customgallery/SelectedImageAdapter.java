/*
 * Shows the images currently selected in MyApplication as a list with a remove button per cell. It
 * reads the selection on every count and bind. The remove button is hidden while the selection has
 * two images or fewer. Removing an entry drops it from MyApplication, and possibly from the
 * activity's static selectedImages. When the activity was opened from preview, it may also lower
 * maxSelection. It then updates the clear menu item, notifies the listener and redraws every cell.
 * Positions past the end of the selection are given the placeholder type unless showAllItems is
 * set.
 */
package com.ralririx.bit.customgallery;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.support.DebugLog;

import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType; a placeholder cell stays invisible but keeps its
     * space.
     */
    final int TYPE_IMAGE = 0;
    final int TYPE_PLACEHOLDER = 1;
    /**
     * When true, every position is treated as an image, with no placeholders.
     */
    public boolean showAllItems = false;
    Context context;
    GalleryImageSelectionActivity activity;
    private LayoutInflater inflater;
    private RequestManager imageLoader;
    private OnItemClickListener<Object> clickListener;
    private MyApplication myApplication;

    public SelectedImageAdapter(Context context) {
        this.context = context;
        activity = (GalleryImageSelectionActivity) context;
        myApplication = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = Glide.with(context);

    }

    @Override
    public SelectedImageAdapter.SelectedViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view = inflater.inflate(R.layout.gal_grid_selected_item, group, false);
        final SelectedViewHolder selectedViewHolder = new SelectedViewHolder(view);
        // The visibility set here is set again in bindHolder for the real position.
        if (getItemViewType(viewType) == TYPE_PLACEHOLDER) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        return selectedViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((SelectedViewHolder) viewHolder, position);
    }

    public ImageData getImageData(int i) {
        ArrayList<ImageData> list = (myApplication.getSelectedImages());
        // A position past the end of the selection gets a fresh ImageData, whose imagePath is
        // null, instead of an exception.
        if (list.size() <= i) return new ImageData();
        return list.get(i);
    }

    public void setClickListener(OnItemClickListener<Object> clickListener) {
        this.clickListener = clickListener;
    }

    public void bindHolder(final SelectedViewHolder holder, final int position) {

        // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
        if (getItemViewType(position) == TYPE_PLACEHOLDER) {
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        } else {
            holder.rootView.setVisibility(View.VISIBLE);
        }

        final ImageData imageData = getImageData(position);
        imageLoader.load(imageData.imagePath).into(holder.thumbnail);
        try {
            // With 2 images selected, isMinimumSelection is true and the button is gone; with 3
            // images it is visible.
            if (isMinimumSelection()) {
                DebugLog.logDebug("Clear", "Gone");
                holder.removeButton.setVisibility(View.GONE);
            } else {
                DebugLog.logDebug("Clear", "Visible");
                holder.removeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (isMinimumSelection()) {
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.removeButton.setVisibility(View.VISIBLE);
            }
        }

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lowers maxSelection to one below the removed position, but never below 0:
                // removing position 4 with a maxSelection of 10 gives 3, and removing position 0
                // gives 0.
                if (activity.fromPreview) {
                    myApplication.maxSelection = Math.min(myApplication.maxSelection,
                            Math.max(0, position - 1)
                    );

                }
                // Reads the entry before it is removed below; a stale position past the end would
                // throw here.
                Log.d("tagJordan", "remove" + myApplication.getSelectedImages().get(position).imagePath + "POS" + position);
                // The matching static entry is removed only when the flag is set, the index is in
                // range and MyApplication still holds that entry; this runs before the removal
                // below so that the contains check can still find it.
                if (GalleryImageSelectionActivity.isImageSelected && position < GalleryImageSelectionActivity.selectedImages.size()) {
                    if (myApplication.getSelectedImages().contains(GalleryImageSelectionActivity.selectedImages.get(position))) {
                        GalleryImageSelectionActivity.selectedImages.remove(position);
                    }
                }
                myApplication.removeSelectedImage(position);
                // Checked after the removal: 3 images before the tap leave 2, which hides the
                // clear item.
                if (myApplication.getSelectedImages().size() > 2)
                    GalleryImageSelectionActivity.optionsMenu.findItem(R.id.menu_clear).setVisible(true);
                else
                    GalleryImageSelectionActivity.optionsMenu.findItem(R.id.menu_clear).setVisible(false);
                if (clickListener != null)
                    clickListener.onItemClick(v, imageData);
                // A full redraw is needed because the positions after the removed one shift down,
                // and the remove button's visibility depends on the total count.
                notifyDataSetChanged();
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override   
            public void onClick(View v) {

            }
        });
    }

    /**
     * True for 0, 1 or 2 selected images.
     */
    public boolean isMinimumSelection() {
        return !(myApplication.getSelectedImages().size() > 2);
    }

    @Override
    public int getItemCount() {
        ArrayList<ImageData> list = myApplication.getSelectedImages();
        if (!showAllItems) {
            return list.size();
        }
        return list.size();
    }


    @Override
    public int getItemViewType(int position) {
        // With showAllItems set, every position is an image, whatever the selection size.
        if (showAllItems) return TYPE_IMAGE;
        if (position >= myApplication.getSelectedImages().size())
            return TYPE_PLACEHOLDER;
        else return TYPE_IMAGE;
    }

    public class SelectedViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private ImageView thumbnail;
        private ImageView removeButton;
        private ImageView editButton;

        public SelectedViewHolder(View view) {
            super(view);
            rootView = view;
            this.thumbnail = (ImageView) rootView.findViewById(R.id.ivThumb);
            this.removeButton = (ImageView) rootView.findViewById(R.id.ivRemove);
            this.editButton = (ImageView) rootView.findViewById(R.id.ivEdit);
        }
    }
}
