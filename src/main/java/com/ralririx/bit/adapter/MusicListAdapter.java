/*
 * Lists the songs of one folder as checkboxes and keeps a single selection across all folder tabs
 * through static fields on LocalMusicPagerActivity. The song list comes from the activity's
 * dirSongMap, keyed by the fragment's folder id, so the context must be that activity. Binding
 * checks the row whose status equals currentMusicId. Tapping another row unchecks the previous one
 * through the activity, records the new tab and index, starts playback and redraws the list.
 */
package com.ralririx.bit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.LocalMusicPagerActivity;
import com.ralririx.bit.download.model.DownloadItem;
import com.ralririx.bit.fragment.SongFolderFragment;
import com.ralririx.bit.support.DebugLog;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder>{
    private Context context;
    List<DownloadItem> musicItems;
    SongFolderFragment fragment;

    public MusicListAdapter(SongFolderFragment fragment,Context context) {

        this.fragment=fragment;
        this.context=context;
        DebugLog.logDebug("EPEP","FRG = " + (fragment == null?"mFragment == null":"mFragment != null"));
        DebugLog.logDebug("EPEP","ID = " + (fragment.getDirId()));
        // The list is taken from the activity's map as is, so positions here index the activity's
        // own list.
        musicItems = ((LocalMusicPagerActivity)context).dirSongMap.get(fragment.getDirId());
        DebugLog.logDebug("EPEP","CONS MusicDatas.size() = " + (musicItems.size()));
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup,i);
    }

    public MusicListAdapter.MusicViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        DebugLog.logDebug("EPEP","onCreateViewHolder()");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_online_music_item, viewGroup, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int i) {
        bindItem(holder, i);
    }

    public void bindItem(MusicViewHolder holder, final int position) {
        DownloadItem downloadItem = musicItems.get(position);
        // The checkbox label is the item's getUrl value.
        holder.checkBox.setText(downloadItem.getUrl());
        // On the first tab, an unset id (0) is seeded with the first song's status, so the first
        // song starts checked.
        if(fragment.getTabIndex() == 0 && LocalMusicPagerActivity.currentMusicId == 0 ) {
            LocalMusicPagerActivity.currentMusicId =  musicItems.get(0).getStatus();
        }
        // A row is checked exactly when its status equals the shared currentMusicId.
        if(LocalMusicPagerActivity.currentMusicId != musicItems.get(position).getStatus()) {
            holder.checkBox.setChecked(false);
        }
        else {
            holder.checkBox.setChecked(true);
        }

        // While autoPlay is false, each bind of row 0 on tab 0 selects that song and starts
        // playing it.
        if(fragment.getTabIndex() == 0 && position == 0 && !LocalMusicPagerActivity.autoPlay) {
            holder.checkBox.setChecked(true);
            LocalMusicPagerActivity.selectedTabIndex =fragment.getTabIndex();
            LocalMusicPagerActivity.selectedItemIndex = position;
            ((LocalMusicPagerActivity)context).playMusicAt(musicItems.get(position),position);
        }
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap toggles the CheckBox by itself, so tapping the current selection sets it
                // back to checked instead of clearing it.
                if(LocalMusicPagerActivity.selectedTabIndex == fragment.getTabIndex() && LocalMusicPagerActivity.selectedItemIndex == position)
                {
                    holder.checkBox.setChecked(true);
                }
                else
                {
                    ((LocalMusicPagerActivity)context).uncheckSelectedItem();
                    LocalMusicPagerActivity.selectedTabIndex =fragment.getTabIndex();
                    LocalMusicPagerActivity.selectedItemIndex = position;
                    ((LocalMusicPagerActivity)context).playMusicAt(musicItems.get(position),position);
                    // A full refresh makes every row compare its status with the new selection
                    // again.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        DebugLog.logDebug("EPEP","MusicDatas.size() = " + (musicItems.size()));
        return musicItems.size();
    }

    /**
     * Holds the single checkbox that serves as both the song label and the selection mark.
     */
    public static class MusicViewHolder extends RecyclerView.ViewHolder {

        protected CheckBox checkBox;

        public MusicViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox)itemView.findViewById(R.id.cb_music);


        }
    }

}
