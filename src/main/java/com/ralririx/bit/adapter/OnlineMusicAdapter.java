/*
 * Lists online music tracks for preview and download. A downloaded track shows as a checkbox, and
 * the checkboxes act like radio buttons through selectedPosition, with each change calling the
 * activity's playPreview. A track not yet downloaded shows a download icon or a progress ring.
 * Tapping download checks connectivity, skips any URL already in SharedState.clipSources and
 * probes the URL on a background thread with DownloadMusicTask. startDownload then marks the
 * track, appends entries to SharedState and starts FileDownloadService.
 */
package com.ralririx.bit.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.OnlineMusicActivity;
import com.ralririx.bit.audio.DownloadConfig;
import com.ralririx.bit.audio.MusicEntry;
import com.ralririx.bit.audio.PlaybackState;
import com.ralririx.bit.audio.TrackInfo;
import com.ralririx.bit.audio.UrlPreferences;
import com.ralririx.bit.data.ThemeRepository;
import com.ralririx.bit.service.FileDownloadService;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.SharedState;
import com.ralririx.bit.view.DonutProgressWithRoundVal;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

public class OnlineMusicAdapter extends RecyclerView.Adapter<OnlineMusicAdapter.MusicViewHolder> {
    private Context context;

    /**
     * Position of the checked track, or -1 when none is checked.
     */
    public int selectedPosition = -1;
    OnlineMusicActivity activity;
    UrlPreferences downloadManager;
    ThemeRepository connectivityChecker;
    ArrayList<TrackInfo> musicList;
    /**
     * Index and category set by setCategory. Both are copied into each download's DownloadConfig,
     * and pendingIndex is passed to every playPreview call.
     */
    int pendingIndex = -1;
    String currentCategory = "";

    public void setCategory(String currentCategory, int pendingIndex) {
        this.pendingIndex = pendingIndex;
        this.currentCategory = currentCategory;
    }

    /**
     * The list is kept by reference, so the flag changes made in startDownload land in the
     * caller's list. The context must be an OnlineMusicActivity, or the cast below throws.
     */
    public OnlineMusicAdapter(ArrayList<TrackInfo> musicList, Context context) {
        this.musicList = musicList;
        this.context = context;
        connectivityChecker = new ThemeRepository();
        downloadManager = new UrlPreferences(context);

        activity = (OnlineMusicActivity) context;
    }

    @Override
    public OnlineMusicAdapter.MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_music_item, viewGroup, false);
        return new OnlineMusicAdapter.MusicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OnlineMusicAdapter.MusicViewHolder holder, final int position) {
        final TrackInfo music = musicList.get(position);
        holder.musicCheckBox.setText(music.fileName);
        // isDownloaded switches the row between checkbox mode and download mode. Both branches set
        // both views, so a recycled holder never keeps the previous row's layout.
        if (music.isDownloaded) {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.musicCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.downloadNameText.setText(music.fileName);
            holder.musicCheckBox.setVisibility(View.GONE);
        }

        // Radio Button CheckBox Logic
        if (selectedPosition != -1) {
            if (selectedPosition == position) {
                holder.musicCheckBox.setChecked(true);

                DebugLog.logDebug("check", "T Selected=" + selectedPosition + "  Position=" + position);
            } else {
                holder.musicCheckBox.setChecked(false);

                DebugLog.logDebug("check", "F Selected=" + selectedPosition + "  Position=" + position);
            }
        }

        // In download mode, isDownloading means a download is in progress. The ring then shows
        // progress, cast to int, against the max of 100 set in the holder.
        if (music.isDownloaded == false) {
            DebugLog.logDebug("CCC", position + "isAvailableOffline==false");
            if (music.isDownloading == true) {
                DebugLog.logDebug("CCC", position + "isDownloading==true");

                holder.downloadIcon.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setProgress((int) music.progress);
            } else {
                DebugLog.logDebug("CCC", position + "isDownloading==false");
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.GONE);
            }
        }



        // Checking a box makes it the only selection and starts a preview of its local file.
        // Unchecking clears the selection and passes false. notifyDataSetChanged then rebinds
        // every row, so any box checked before becomes unchecked.
        holder.musicCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {
                    selectedPosition = position;
                    activity.playPreview(musicList.get(position).getLocalPath(), true, pendingIndex);
                } else {
                    selectedPosition = -1;
                    activity.playPreview(musicList.get(position).getLocalPath(), false, pendingIndex);
                }
                notifyDataSetChanged();
            }
        });
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when checkConnectivity fails. It is also ignored when
                // clipSources already holds an entry with the same soundUrl, which startDownload
                // adds, so tapping again on a track that is downloading does not start another
                // download.
                ThemeRepository connectivityChecker = new ThemeRepository();
                if (connectivityChecker.checkConnectivity(context, true)) {
                    String url = music.downloadUrl;
                    boolean isdownloaded = false;
                    for (int i = 0; i < SharedState.clipSources.size(); i++) {
                        if (SharedState.clipSources.get(i).soundUrl.equals(url)) {
                            isdownloaded = true;
                            break;
                        }
                    }
                    if (!isdownloaded) {
                        // The URL goes both to the constructor and to execute; doInBackground
                        // reads the execute argument.
                        new DownloadMusicTask(music.downloadUrl, music.fileName, position).execute(music.downloadUrl);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    /**
     * Caches a row's views. The progress ring's max is fixed at 100 here, so progress is read as a
     * percentage.
     */
    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        protected TextView downloadNameText;
        protected CheckBox musicCheckBox;
        protected ImageView downloadIcon;
        protected LinearLayout downloadLayout;
        protected DonutProgressWithRoundVal downloadProgress;


        public MusicViewHolder(View v) {
            super(v);
            musicCheckBox = (CheckBox) v.findViewById(R.id.cb_music);
            downloadLayout = (LinearLayout) v.findViewById(R.id.ll_download);
            downloadNameText = (TextView) v.findViewById(R.id.tv_download_name);
            downloadIcon = (ImageView) v.findViewById(R.id.iv_dowload);
            downloadProgress = (DonutProgressWithRoundVal) v.findViewById(R.id.donut_progress);
            downloadProgress.setMax(100);
        }
    }

    /**
     * Checks that the track URL can be reached before downloading. doInBackground opens and closes
     * a connection off the main thread, and any exception, timeout or otherwise, sets
     * connectionFailed. onPostExecute runs on the main thread and either shows a toast or rebinds
     * the list and calls startDownload with the values captured at construction.
     */
    class DownloadMusicTask extends AsyncTask<String, Void, Void> {
        String url;
        String displayName;
        int position;
        boolean connectionFailed = false;

        public DownloadMusicTask(String url, String displayName, int position) {
            this.url = url;
            this.displayName = displayName;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DebugLog.logDebug("FFP", "DownloadMusicInit called()");
        }

        @Override
        protected Void doInBackground(String... url) {
            try {
                URL u = new URL(url[0]);
                HttpURLConnection huc = (HttpURLConnection) u.openConnection();
                // Only the connection is tested and nothing is read from the response, so an HTTP
                // error status still counts as success.
                huc.connect();
                huc.disconnect();
            } catch (SocketTimeoutException se) {
                se.printStackTrace();
                DebugLog.logError("FFP", "ERR DownloadMusicInit:(SocketTimeoutException) = " + se.getMessage());
                connectionFailed = true;
            } catch (Exception ex) {
                connectionFailed = true;
                DebugLog.logError("ERR", "ERR DownloadMusicInit (Exception) = " + ex.getMessage());
                DebugLog.logError("ERR", "ERR DownloadMusicInit (Exception) Cause = " + ex.getCause());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (connectionFailed) {
                Toast.makeText(context, "Slow Internet!", Toast.LENGTH_SHORT).show();
            } else {
                notifyDataSetChanged();
                startDownload(url, displayName, position);
            }
        }
    }

    /**
     * Registers one download after checking connectivity again. It puts the row in download mode
     * and appends a MusicEntry to SharedState.clipInfos, with a DownloadConfig that carries this
     * adapter's category and index. It appends a matching PlaybackState at volume 0 to
     * clipSources, records the URL in the UrlPreferences, and starts FileDownloadService.
     */
    public void startDownload(String file_url, String DisplayName, int pos) {
        if (connectivityChecker.checkConnectivity(context, true)) {
            DebugLog.logDebug("MMM", "START file_url = " + file_url);
            DebugLog.logDebug("MMM", "START DisplayName = " + DisplayName);
            DebugLog.logDebug("MMM", "START pos = " + pos);
            // Setting isDownloading to true and isDownloaded to false puts the row in download mode
            // with the progress ring visible on its next bind.
            musicList.get(pos).isDownloading = true;
            musicList.get(pos).isDownloaded = false;
            MusicEntry entry = new MusicEntry();
            entry.source = new DownloadConfig(context);
            entry.source.pendingIndex = pendingIndex;
            entry.source.currentCategory = currentCategory;
            // soundUrl gets the file URL and displayName the display name, the file name to save
            // under; position gets the list position as a string.
            entry.displayName = DisplayName;
            entry.soundUrl = file_url;
            entry.position = pos + "";
            entry.fileSize = musicList.get(pos).getFileSize();
            SharedState.clipInfos.add(entry);

            DebugLog.logDebug("MMM", "START SIZ = " + SharedState.clipInfos.size());
            PlaybackState playbackState = new PlaybackState();
            playbackState.soundUrl = file_url;
            playbackState.isDownloading = true;
            playbackState.isDownloaded = false;
            playbackState.volume = 0f;
            playbackState.fileSize = musicList.get(pos).getFileSize();
            // Adding this entry makes later taps on the same URL skip the download, because the
            // click handler checks soundUrl.
            SharedState.clipSources.add(playbackState);
            // containsUrl keeps a URL from being stored twice.
            if (!downloadManager.containsUrl(file_url)) {
                downloadManager.addUrl(file_url);
            }
            // The service is started for every registered download, after the shared lists already
            // hold its entries.
            Intent intent = new Intent(context, FileDownloadService.class);
            context.startService(intent);
        }
    }
}
