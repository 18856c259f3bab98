/*
 * Lets the user reorder the selected images in a two-column grid by dragging, then sends their
 * paths to Unity. The screen needs app.cropPathMap to be non-empty; otherwise it shows a toast and
 * backs out. Each drag move goes through SelectedImagesAdapter.swapItems, and the whole grid is
 * refreshed when the drag ends. The menu button joins the cropPathMap paths in index order, sends
 * them to the "SelectImage" object, then finishes the gallery activity and this one.
 */
package com.ralririx.bit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.unity3d.player.UnityPlayer;
import com.ralririx.bit.adapter.SelectedImagesAdapter;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.customgallery.GalleryEmptyRecyclerView;
import com.ralririx.bit.customgallery.OnItemClickListener;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.font.FontHelper;

public class ImageEditActivity extends AppCompatActivity {
    /**
     * Static flag set once the grid and drag helper are attached; nothing here resets it.
     */
    public static boolean albumReady;
    public boolean fromPreview = false;
    private MyApplication app;
    private GalleryEmptyRecyclerView gallery;
    private SelectedImagesAdapter albumAdapter;
    private Toolbar toolbar;

    private void loadBottomAd() {
        AppFiles appFiles = new AppFiles();
        appFiles.loadAdaptiveBanner(this, R.id.frmlAdBottomContainer);
    }

    private void bindViews() {
        gallery = (GalleryEmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Swap Images");
        styleToolbarTitle();
    }

    private void setupToolbarAndSwipe() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setupGallery();
        // Attached after setupGallery so the adapter already exists when dragging starts.
        new ItemTouchHelper(dragCallback).attachToRecyclerView(gallery);
        albumReady = true;
        onAlbumReady();
    }

    private void onAlbumReady() {
    }

    private void setupGallery() {
        // Two columns, scrolling vertically.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        albumAdapter = new SelectedImagesAdapter(ImageEditActivity.this);

        gallery.setLayoutManager(layoutManager);
        gallery.setItemAnimator(new DefaultItemAnimator());
        gallery.setEmptyView(findViewById(R.id.list_empty));
        gallery.setAdapter(albumAdapter);
        albumAdapter.setListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View itemView, Object o) {
                // The row tag must be a numeric string, or parseInt throws NumberFormatException;
                // the whole list is then redrawn.
                int position = Integer.parseInt(((String) itemView.getTag()));
                albumAdapter.notifyDataSetChanged();
            }
        });
    }

    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // When the drag returns to idle, the whole list is redrawn so every row shows its
            // content in the new order.
            switch (actionState) {
                case ItemTouchHelper.ACTION_STATE_IDLE:
                    albumAdapter.notifyDataSetChanged();
                    break;
            }
        }

        // Each move event goes straight to swapItems, so a drag across several cells applies a
        // chain of swaps, e.g. 0→1 and then 1→2 leaves the first image in third place.
        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to, int x, int y) {
            DebugLog.logError("", "Story Add : " + MyApplication.isStoryAdded + "  START : " + MyApplication.isStartRemoved + "  END : " + MyApplication.isEndRemoved + " FROM : " + from + " TO : " + to);
            albumAdapter.swapItems(source.getAdapterPosition(), target.getAdapterPosition());
        }
    };

    private void finishWithSelection() {
        String pathList = null;
        // With an empty map nothing is sent to Unity and the screen stays open.
        if (app.cropPathMap.size() != 0) {
            // Joins the paths with "?", e.g. "/a.jpg" and "/b.jpg" become "/a.jpg?/b.jpg"; get(i)
            // looks up keys 0 to size-1, so the keys must run from 0 without gaps.
            for (int i = 0; i < app.cropPathMap.size(); i++) {
                if (i == 0) {
                    pathList = app.cropPathMap.get(i).getSecond();
                } else {
                    pathList = pathList + "?" + app.cropPathMap.get(i).getSecond();
                }
            }
            DebugLog.logDebug("Theme", "Path : " + pathList);
            UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", pathList);
            // Closes the gallery activity as well, so both screens leave together.
            MyApplication.galleryImageSelectionActivity.finish();

            finish();

        } else {
            Toast.makeText(this, "Please Select Image!", Toast.LENGTH_SHORT).show();
        }

    }

    public void applyToolbarFont(Context context, TextView v) {
        // The font is loaded from assets on every call.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
        v.setTypeface(tf);
    }

    public void styleToolbarTitle() {
        // Finds the toolbar child TextView whose text equals the title, sets it to 18 and applies
        // the font, and stops at the first match; it must run after setTitle.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View o = toolbar.getChildAt(i);
            if (o instanceof TextView) {
                TextView tv = (TextView) o;
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTextSize(18);
                    applyToolbarFont(this, tv);
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tells the Unity scene to go back to its theme selector after this screen is popped.
        UnityPlayer.UnitySendMessage("SelectImage", "BackThemeSelector", "");

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The font factory is installed before super.onCreate.
        FontHelper.applyFontFactory(this);
        MyApplication.setStatusBarStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_album);

        fromPreview = getIntent().hasExtra("extra_from_preview");
        this.app = MyApplication.getInstance();
        app.isLoaded = true;

        loadBottomAd();
        bindViews();
        // Without any images the screen backs out at once, and neither the grid nor the drag
        // helper is set up.
        if (app.cropPathMap.size() > 0) {
            setupToolbarAndSwipe();
        } else {
            Toast.makeText(this, "Album not Created yet!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_swap_screen, menu);

        // The menu item's action view is a Button; its click runs finishWithSelection.
        Button v = (Button) MenuItemCompat.getActionView(menu.findItem(R.id.menu_skipp_all));
        v.setGravity(Gravity.CENTER);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finishWithSelection();
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid on every return to this screen, so changes made elsewhere to the
        // adapter's data are shown.
        app.isLoaded = true;
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

}
