/*
 * Lists a fixed array of image files as circular thumbnails in a horizontal strip, and a tap adds
 * the tapped file to the selection list held on MyApplication. A thumbnail gets a border of width
 * 4 when its absolute path matches a selected image's path. Each accepted tap rebinds that row so
 * the border updates, shows the done menu item once more than two images are selected, and passes
 * the new ImageData to the registered listener. At 50 selections a tap shows a toast instead.
 */
package com.ralririx.bit.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.customgallery.GalleryImageSelectionActivity;
import com.ralririx.bit.customgallery.GalleryState;
import com.ralririx.bit.customgallery.ImageData;
import com.ralririx.bit.customgallery.OnItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class HorizontalImageAdapter extends RecyclerView.Adapter<HorizontalImageAdapter.HorizontalImageViewHolder> {
    private LayoutInflater inflater;
    private OnItemClickListener<Object> clickListener;
    private MyApplication application;

    /**
     * One Glide request manager, built from the constructor context and reused for every row.
     */
    RequestManager imageLoader;
    /**
     * Held by reference: the item count and positions come straight from this array.
     */
    File[] files;

    public HorizontalImageAdapter(Context context,File[] file) {
        imageLoader=Glide.with(context);
        application=MyApplication.getInstance();
        this.files=file;

        inflater = LayoutInflater.from(context);
    }



    @Override
    public HorizontalImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(HorizontalImageViewHolder horizontalImageViewHolder, int i) {
        bindItem(horizontalImageViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    public class HorizontalImageViewHolder extends RecyclerView.ViewHolder {
        CircleImageView image;

        public HorizontalImageViewHolder(View itemView) {
            super(itemView);
            image=(CircleImageView)itemView.findViewById(R.id.ivCircularImageView);
        }
    }

    public HorizontalImageAdapter.HorizontalImageViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.recyclerview_horizontal_item,viewGroup,false);
        HorizontalImageAdapter.HorizontalImageViewHolder holder = new HorizontalImageAdapter.HorizontalImageViewHolder(view);
        return holder;
    }
    public void bindItem(HorizontalImageAdapter.HorizontalImageViewHolder holder,final int position) {
        // Loads by absolute path, which is the same string compared against the selected images
        // below.
        imageLoader.load(files[position].getAbsolutePath()).into(holder.image);

        // An empty selection always leaves the thumbnail without a border.
        if(application.getSelectedImages().size()>0) {

            // Ends with width 4 if any selected path equals this file's path, and 0 otherwise. For
            // example, with selections A and B and file B, entry A resets the width to 0, then B
            // sets it to 4 and stops the scan.
            for(int i=0;i<application.getSelectedImages().size();i++) {

                if(application.getSelectedImages().get(i).imagePath.equals(files[position].getAbsolutePath()))
                {
                    Log.d("tagAlex", "come in this IF search"+files[position].getAbsolutePath());
                    holder.image.setBorderWidth(4);
                    break;
                }
                else
                if(files[position].getAbsolutePath().equals(application.getSelectedImages().get(i).imagePath))
                    {
                        holder.image.setBorderWidth(4);
                    }
                    else
                        {
                            holder.image.setBorderWidth(0);
                        }
                }
            }
          else
               {
                holder.image.setBorderWidth(0);
               }


        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("tagAlex", "Click!!"+files[position].getAbsolutePath());
                ImageData data=new ImageData();
                // The new entry carries only the path; folderName is set to an empty string.
                data.imagePath = files[position].getAbsolutePath();
                data.folderName = "";

                // New images are added only while fewer than 50 are selected, which caps the list
                // at 50 entries.
                if ( application.getSelectedImages().size() < 50) {

                    application.addSelectedImage(data);

                    // Done appears from the third selection. optionsMenu is a static field on
                    // GalleryImageSelectionActivity, so that activity's menu must already exist
                    // when a tap happens here.
                    if(application.getSelectedImages().size()>2) {
                        GalleryImageSelectionActivity.optionsMenu.findItem(R.id.menu_done).setVisible(true);
                    }

                    // Rebinds this row so the border scan runs again with the new selection.
                    notifyItemChanged(position);
                    if (clickListener != null)
                        clickListener.onItemClick(v, data);
                }
                else {
                    // The shared toast is recreated only when there is none or it is no longer
                    // visible, so rapid taps do not stack toasts.
                    if(GalleryState.toast==null || GalleryState.toast.getView().getWindowVisibility()!=View.VISIBLE)
                    {
                        GalleryState.toast= Toast.makeText(v.getContext(), "You can't select more than 50 images",
                                Toast.LENGTH_SHORT);
                        GalleryState.toast.show();
                    }
                }

            }
        });
    }
    /**
     * Optional. While it is null, taps only update the selection and the border.
     */
    public void setOnItemClickListener(OnItemClickListener<Object> listener) {
        this.clickListener = listener;
    }

}
