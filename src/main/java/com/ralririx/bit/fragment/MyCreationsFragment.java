/*
 * Lists the user's finished videos from MediaStore, limited to the app's output directory, in a
 * RecyclerView, and shows an empty-state layout when there are none. onCreateView refreshes
 * gallery state, binds views, queries into the public videos list, then builds the adapter;
 * bindViews must run first because the later steps use the views. shareVideo, findVideoIndex and
 * removeVideo are public and all work on positions in videos.
 */
package com.ralririx.bit.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.adapter.CreationAdapter;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.download2.FileEntry;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.FileUtils;
import com.ralririx.bit.support.PickerLayoutManager;

import java.io.File;
import java.util.ArrayList;

public class MyCreationsFragment extends Fragment {

    public static boolean needsRefresh = false;
    View rootView;
    public ArrayList<FileEntry> videos;
    RelativeLayout emptyLayout;
    RecyclerView recyclerView;
    Button createButton;

    PickerLayoutManager layoutManager;

    CreationAdapter videoAdapter;

    private void bindViews() {
        createButton = (Button) rootView.findViewById(R.id.iv_create_now);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_novideo);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvAlubmPhotos);
    }

    /**
     * The argument is a package name; getPackageInfo throws NameNotFoundException when no such
     * package is installed, and that maps to false.
     */
    private boolean isAppInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void initData() {
        queryVideos();
    }

    private void setListeners() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Rebuilds videos from scratch on each call. Column indexes are looked up once before the
     * loop, and rows arrive newest DATE_TAKEN first.
     */
    private void queryVideos() {
        videos = new ArrayList<>();
        String[]projection={MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,MediaStore.Video.Media.BUCKET_DISPLAY_NAME,MediaStore.Video.Media.DURATION,MediaStore.Video.Media.TITLE,MediaStore.Video.Media.DATE_TAKEN,MediaStore.Video.Media.DISPLAY_NAME};
        // Selects rows whose DATA path contains outputDir's absolute path anywhere, through a LIKE
        // pattern wrapped in % on both sides; the path is a bound argument, not part of the
        // selection string.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,projection, MediaStore.Video.Media.DATA+" like ?",new String[]{"%"+FileUtils.outputDir.getAbsolutePath()+"%"},MediaStore.Video.Media.DATE_TAKEN+" DESC");
        DebugLog.logDebug("VideoPlayer", "Cursor Size Creation : " + cursor.getCount());
        if (cursor.moveToFirst()) {
            int durationColum = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int data = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int title = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int dateTaken = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            do {
                FileEntry fileEntry = new FileEntry();
                fileEntry.size = cursor.getLong(durationColum);
                fileEntry.url = cursor.getString(data);
                fileEntry.title = cursor.getString(title);
                fileEntry.modified = cursor.getLong(dateTaken);
                File videoFile = new File(fileEntry.url);
                // Keeps a row only if its file still exists on disk, its title does not start with
                // game_capturing, and its path does not contain VideoCommunityDir, so MediaStore
                // entries for deleted files are dropped.
                if(videoFile.exists()&&!fileEntry.title.startsWith("game_capturing")&&!fileEntry.url.contains("VideoCommunityDir"))
                    videos.add(fileEntry);
            }while (cursor.moveToNext());
        }
        cursor.close();
    }
    /**
     * Toggles the list and the empty layout on whether videos has any entry, then attaches a fresh
     * adapter and a vertical, non-reversed PickerLayoutManager.
     */
    private void setupList() {
        if (videos.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        videoAdapter = new CreationAdapter(this);

        layoutManager = new PickerLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mycreations, container, false);

        // Resets MyApplication.selectedIndex, reloads gallery images and broadcasts
        // ACTION_MEDIA_MOUNTED for outputDir; any exception here is only printed, so the list is
        // still built.
        try {
            MyApplication.selectedIndex = 0;
            MyApplication.getInstance().reloadGalleryImages();
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(FileUtils.outputDir)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindViews();
        initData();
        setupList();
        setListeners();
        return rootView;
    }

    /**
     * Shares the video at index with ACTION_SEND; index must be a valid position in videos or get
     * throws. The file is sent as a FileProvider URI whose authority is the app's package name,
     * with read permission granted to the receiver.
     */
    public void shareVideo(int index, String name, String display_name) {
        File f;

        f = new File(videos.get(index).url);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_)+ getString(R.string.app_name) + " at here : https://play.google.com/store/apps/details?id="+getContext().getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TITLE, videos.get(index).title);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName(), f));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With a package name, sharing is limited to that app, or abandoned with a toast naming
        // display_name if it is not installed; with null, the user picks from a chooser of all
        // matching apps.
        if (name != null) {
            if (!isAppInstalled(name, getContext())) {
                Toast.makeText(getContext(), "Please Install " + display_name, Toast.LENGTH_LONG).show();
                return;
            }
            shareIntent.setPackage(name);
        }
        startActivity(Intent.createChooser(shareIntent, "Share Video"));
    }

    /**
     * Linear search that returns the first position whose url equals the argument, or -1 when none
     * matches, which includes a null argument.
     */
    public int findVideoIndex(String url) {
        int idx = -1;
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).url.equals(url)) {
                idx = i;
                DebugLog.logDebug("VIndex", "Index Found : " + idx);
                break;
            }
        }
        return idx;
    }

    /**
     * Removes the entry at position, refreshes the whole adapter, then applies the same
     * empty-state toggle as setupList. A position outside the list throws
     * IndexOutOfBoundsException from ArrayList.remove; with an empty list nothing is removed but
     * the view is still refreshed.
     */
    public void removeVideo(int position) {

        if (videos != null && videos.size() > 0) {
            videos.remove(position);
        }

        videoAdapter.notifyDataSetChanged();
        if (videos.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
