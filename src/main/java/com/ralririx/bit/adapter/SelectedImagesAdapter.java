/*
 * Shows the images chosen for a video as a reorderable list of thumbnails, each with a remove
 * button and a favourite button. Rows are counted and drawn from MyApplication.cropPathMap, while
 * item data and the favourite source file come from the application's selected-image list. The two
 * lists must therefore stay the same length and order, which swapItems keeps by swapping both.
 * Removing a row updates several static MyApplication flags and the maxSelection limit, then drops
 * the image and notifies the listener. The favourite button copies the image into a favourites
 * folder on external storage, or deletes that copy if it already exists.
 */
package com.ralririx.bit.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.customgallery.ImageData;
import com.ralririx.bit.customgallery.OnItemClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedImageViewHolder> {

    /**
     * View-type values compared in inflateHolder.
     */
    final int normalType = 0;
    final int hiddenType = 1;
    private LayoutInflater inflater;
    private MyApplication application;
    private RequestManager imageLoader;
    private OnItemClickListener<Object> listener;
    Context context;
    /**
     * Checked before a favourite toggle starts; while it is true, a tap only shows a toast.
     */
    private boolean processing = false;
    /**
     * Created for each favourite toggle and dismissed when that task completes.
     */
    ProgressDialog progressDialog;


    public SelectedImagesAdapter(Context context) {
        this.context=context;
        application=MyApplication.getInstance();
        inflater = LayoutInflater.from(context);
        imageLoader=Glide.with(context);
    }

    @Override
    public SelectedImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(SelectedImageViewHolder selectedImageViewHolder, int i) {
        bindItem(selectedImageViewHolder, i);
    }

    @Override
    public int getItemCount() {
        // The count follows the crop path list, not the selected-image list.
        return MyApplication.cropPathMap.size();
    }

    public class SelectedImageViewHolder extends RecyclerView.ViewHolder{
        private ImageView thumbnail, removeButton, favoriteButton;
        View root;
        public SelectedImageViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.ivThumb);
            removeButton= (ImageView) itemView.findViewById(R.id.ivRemove);
            favoriteButton= (ImageView) itemView.findViewById(R.id.ivEdit);
        }
    }

    public SelectedImagesAdapter.SelectedImageViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.grid_selected_item,viewGroup,false);
        SelectedImagesAdapter.SelectedImageViewHolder holder = new SelectedImagesAdapter.SelectedImageViewHolder(view);

        // The value passed as viewType goes through getItemViewType. A hiddenType result makes the
        // new view invisible, and bindItem makes the root visible again.
        if (getItemViewType(i) == hiddenType) {
            view.setVisibility( View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    public ImageData getItemAt(int pos) {
        ArrayList<ImageData> list = application.getSelectedImages();
        // An out-of-range position gets an empty ImageData instead of an exception, for example
        // position 3 on a list of 3 entries.
        if (list.size() <= pos) return new ImageData();
        return list.get(pos);
    }

    /**
     * Synchronized so two moves cannot interleave their swaps of the two lists. Both indexes must
     * be valid in each list, or Collections.swap throws IndexOutOfBoundsException.
     */
    public synchronized void swapItems(int fromPos, int toPos) {
        Collections.swap(application.getSelectedImages(), fromPos, toPos);
        Collections.swap(MyApplication.cropPathMap, fromPos, toPos);
        notifyItemMoved(fromPos, toPos);
    }

    public void bindItem(SelectedImagesAdapter.SelectedImageViewHolder holder, final int position) {
        // Resets visibility, since the view may have been made invisible when it was inflated.
        holder.root.setVisibility(View.VISIBLE);
        final ImageData item = getItemAt(position);
        // The thumbnail is the second value of the crop entry at this position.
        // DiskCacheStrategy.SOURCE caches the original data on disk.
        imageLoader.load(MyApplication.cropPathMap.get(position).getSecond()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.thumbnail);
        Log.d("ImageEdit","Path : "+MyApplication.cropPathMap.get(position).getSecond());

       // With two or fewer rows the remove button is hidden, so removal stops once two images are
       // left.
       if(getItemCount()<=2){
           holder.removeButton.setVisibility(View.GONE);
       }else {
            holder.removeButton.setVisibility(View.VISIBLE);
        }

        holder.favoriteButton.setVisibility(View.VISIBLE);


        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isStoryAdded is set, removing the first row sets isStartRemoved and removing
                // the last row sets isEndRemoved. Once both are set, all three flags are reset.
                if (MyApplication.isStoryAdded) {
                    // Uses the position captured when this row was bound. The first row marks the
                    // start as removed and the last row marks the end.
                    if (position == 0) {
                        MyApplication.isStartRemoved = true;
                        MyApplication.isPickerOpen = false;
                    } else if (position == getItemCount() - 1) {
                        MyApplication.isEndRemoved = true;
                        MyApplication.isFilterApplied = false;
                    }
                }

                // Runs after the flags above are updated, so the removal that completes the pair
                // resets all three flags at once.
                if (MyApplication.isStartRemoved && MyApplication.isEndRemoved) {
                    MyApplication.isStoryAdded = false;
                    MyApplication.isStartRemoved = false;
                    MyApplication.isEndRemoved = false;
                }

                // Clamps maxSelection to one below the removed position and never below 0. For
                // example, removing position 4 with maxSelection 10 gives 3, and removing position
                // 0 gives 0.
                application.maxSelection=Math.min(application.maxSelection,Math.max(0,position-1));
                MyApplication.isExporting = true;
                application.removeSelectedImage(position);

                // The tag carries the removed position as a string for the listener to read.
                v.setTag(position + "");
                // Rebinds the slot that was removed.
                notifyItemChanged(position);
                if (listener != null)
                    listener.onItemClick(v, item);

            }
        });

        // Toggles the favourite copy of the image on external storage
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(processing){
                    Toast.makeText(context,"Please wait untill this process compelete", Toast.LENGTH_SHORT).show();
                }else {
                    // Records the tapped position on MyApplication before the task starts.
                    MyApplication.selectedPosition = position;

                    new AsyncTask<Void, Void, Void>() {

                        protected Void loadBitmap(Void... voids) {
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            // Decodes the source image at full size with default options, off the
                            // main thread.
                            final Bitmap curThumb = BitmapFactory.decodeFile(application.getSelectedImages().get(position).imagePath, options);

                            // The favourite copy lives at external storage, then the app folder,
                            // then the favourites folder, then the source file's name. Whether
                            // this file exists is the favourite state.
                            final File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + MyApplication.favoritesSuffix + File.separator + new File(application.getSelectedImages().get(position).imagePath).getName());


                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The existence check and the save or delete run on the main
                                    // thread, and the save reuses the bitmap decoded above.
                                    if (!imageFile.exists()) {
                                        Log.i("TAGFAV","create");
                                        holder.favoriteButton.setImageResource(R.drawable.heart_fill);
                                        saveBitmap(curThumb, new File(application.getSelectedImages().get(position).imagePath).getName());

                                    } else {
                                        Log.i("TAGFAV","delete");
                                        holder.favoriteButton.setImageResource(R.drawable.heart);
                                        imageFile.delete();

                                    }
                                }
                            });

                            return null;
                        }

                        // Dismisses only a dialog that is still showing.
                        protected void dismissProgress(Void result) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            return loadBitmap(voids);
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            dismissProgress(result);
                        }

                        @Override
                        protected void onPreExecute() {
                            // The dialog appears before the background work starts and cannot be
                            // cancelled.
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage("Please wait.");
                            progressDialog.show();
                            progressDialog.setCancelable(false);
                            super.onPreExecute();
                        }
                    }.execute();

                }

            }
        });
    }



    public void setListener(OnItemClickListener<Object> listener) {
        this.listener = listener;
    }

    /**
     * Creates the favourites folder when it is missing, then writes the bitmap under fname as a
     * JPEG at quality 100. It returns true only when the file already existed, and in that case
     * leaves the file untouched. After any write attempt it returns false. Write errors are
     * printed and not rethrown.
     */
    private boolean saveBitmap(Bitmap b, String fname) {

        File myDir = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + MyApplication.favoritesSuffix);
        if(!myDir.exists())
        {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + MyApplication.favoritesSuffix);
            if(!file.exists())
                file.mkdirs();
        }

        File file = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName + File.separator + MyApplication.favoritesSuffix + File.separator + fname);
        Log.i("FIle N",file.getAbsolutePath()+"");
        if ( file.exists() ) return true;
        // Try-with-resources closes the stream even when compressing fails, and the media scan
        // broadcast is sent only after a compress and flush that did not throw.
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+file.getAbsolutePath())));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
