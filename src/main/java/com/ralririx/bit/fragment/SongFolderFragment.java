/*
 * Shows one music folder's tracks in a RecyclerView, with the folder id and tab position passed in
 * the arguments bundle under dirid and TabIndex. getDirId and getTabIndex expose those two values,
 * and the adapter is given the fragment itself along with its activity.
 */
package com.ralririx.bit.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.adapter.MusicListAdapter;
import com.ralririx.bit.support.DebugLog;

public class SongFolderFragment extends Fragment {

    public RecyclerView recyclerView;
    MusicListAdapter folderAdapter;
    /**
     * Both stay -1 when the fragment has no arguments or a key is absent.
     */
    int dirId = -1;
    int tabIndex = -1;
    RelativeLayout emptyLayout;

    public int getDirId() {
        return dirId;
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logDebug("EPEP", "onCreateView() called");
        View view = inflater.inflate(R.layout.fragment_song_folder, container, false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_load_sound_blank);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibility(View.VISIBLE);
        setupAdapter();
        // The empty layout is hidden and the list shown unconditionally, whatever the adapter
        // holds.
        emptyLayout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.dirId = bundle.getInt("dirid", -1);
            this.tabIndex = bundle.getInt("TabIndex", -1);
        }
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Each call creates a new adapter and layout manager and replaces any earlier ones;
     * recyclerView must already be bound, which onCreateView does before calling this.
     */
    public void setupAdapter() {
        DebugLog.logDebug("EPEP", "settingAdapter() called");
        folderAdapter = new MusicListAdapter(this, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(folderAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
