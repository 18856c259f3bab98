/*
 * Binds each entry of the hosting activity's videoItems list to a card row that shows a thumbnail,
 * a title and a count, and switches between a download control and play/share controls depending
 * on whether the record is already downloaded. The adapter reads the list straight from the
 * VideoCommunityActivity it was built with, so the constructor's context must be that activity.
 * Clicks go back to the activity's shareVideo, playVideo and onItemClick methods. Before a
 * download click is handed off, the target file name and the full save path are written into the
 * record itself.
 */
package com.ralririx.bit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.VideoCommunityActivity;
import com.ralririx.bit.download2.MediaRecord;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.view.DonutProgressWithRoundVal;

import java.io.File;

public class CommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Highest adapter position already animated; starting at -1 lets position 0 animate on its
     * first bind.
     */
    protected int lastAnimatedPosition = -1;
    VideoCommunityActivity activity;
    private Context context;
    AppFiles storage;

    public CommunityAdapter(Context context) {
        this.context = context;
        // The cast throws ClassCastException for any other Context, and getItemCount and bindItem
        // both depend on activity.videoItems.
        activity = (VideoCommunityActivity) context;
        storage = new AppFiles();
    }

    public void bindItem(final int position, RecyclerView.ViewHolder holder0) {
        DebugLog.logDebug("WWW", "loadSimpledata() called pos = " + position);
        // The position indexes the activity's list directly, so the list must not shrink without a
        // notify call, or this get throws.
        final MediaRecord record = activity.videoItems.get(position);
        CommunityViewHolder holder = (CommunityViewHolder) holder0;
        Glide.with(context).load(record.getThumbnailUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
        animateItem(holder0.itemView, position);
        String strName = record.getTitle();
        // Keeps only the text after the last slash, e.g. "clips/beach.mp4" becomes "beach.mp4";
        // with no slash lastIndexOf gives -1 and substring(0) keeps the whole title.
        int index = strName.lastIndexOf("/");
        strName = strName.substring(index + 1);
        holder.songNameText.setText(strName);
        holder.songNameText.setSelected(true);
        // Prefixing an empty string makes this call the String overload of setText rather than one
        // taking a resource id.
        holder.downloadCountText.setText("" + record.getLikeCount());
        boolean isAvbl = false;
        // Every branch sets all four controls because holders are recycled and would otherwise
        // keep a previous row's visibility. Records that are not downloaded show the download icon
        // unless isDownloading is set.
        if (!record.isDownloaded()) {
            DebugLog.logDebug("MANAGETHUMB", position + " isAvailableOffline==false");
            if (record.isDownloading()) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            holder.applyNowButton.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
            holder.shareIcon.setVisibility(View.GONE);
        } else {
            DebugLog.logDebug("MANAGETHUMB", position + " isAvailableOffline==false else");
            holder.downloadIcon.setVisibility(View.GONE);
            holder.applyNowButton.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.shareIcon.setVisibility(View.VISIBLE);
            isAvbl = true;
        }
        // Tag marks whether the item is already available offline
        holder.downloadIcon.setTag(isAvbl ? "1" : "0");

        // Listeners capture this bind's position and are replaced on every bind, so a recycled
        // holder never fires with a stale position.
        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.shareVideo(position, null, null);
            }
        });
        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playVideo(position);
            }
        });

        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download name comes from the video URL, not the title: "a/b/clip.mp4"
                // gives "clip.mp4".
                String videoUrl = record.getVideoUrl();
                int index = videoUrl.lastIndexOf("/");
                String name = videoUrl.substring(index + 1);
                DebugLog.logDebug("tag1", "ItemName : " + name);
                File saveFile = new File(storage.getVideoCommunityDir() + File.separator + name);
                // The bare name goes into the path and the absolute save path into filePath; both
                // must be set before onItemClick receives the record.
                record.setPath(name);
                DebugLog.logDebug("SPSP", "SongDisplayName = " + name + "++" + saveFile.getAbsolutePath());
                record.setFilePath(saveFile.getAbsolutePath());
                activity.onItemClick(record, true, position);
            }
        });
    }

    protected void animateItem(View view, int position) {
        // Only positions beyond the furthest one animated so far are animated, so scrolling back
        // up rebinds rows without animation; the counter is never reset.
        if (position > lastAnimatedPosition) {
            // Scales from 0 to 1 on both axes about the view's own centre (pivots 0.5, 0.5), over
            // 400 ms.
            ScaleAnimation anim = new ScaleAnimation(
                    0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            anim.setDuration(400);
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the activity's list live; nothing is cached here.
        return activity.videoItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cardvideo_community_list, parent, false);
        return new CommunityViewHolder(itemView);
    }

    /**
     * Looks up each row view once by id, so bindItem only sets content and visibility.
     */
    public static class CommunityViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public ImageView downloadIcon;
        Button applyNowButton;
        DonutProgressWithRoundVal shareProgress;
        TextView songNameText;
        TextView downloadCountText;
        public ImageView playIcon;
        public ImageView shareIcon;

        public CommunityViewHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.videoplayer_vc);
            downloadIcon = (ImageView) view.findViewById(R.id.id_list_download_vc);
            applyNowButton = (Button) view.findViewById(R.id.id_listiapplynow_vc);
            shareProgress = (DonutProgressWithRoundVal) view.findViewById(R.id.donut_progress_share_vc);
            songNameText = (TextView) view.findViewById(R.id.tv_song_name_vc);
            downloadCountText = (TextView) view.findViewById(R.id.id_txt_downloads_vc);
            playIcon = (ImageView) view.findViewById(R.id.ivPlay_vc);
            shareIcon = (ImageView) view.findViewById(R.id.id_list_download_share_vc);
        }
    }
}
