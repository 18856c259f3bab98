/*
 * Started by Unity: lists the image folders, the images of the current folder and the tray of
 * picked images (at most 50). Done fills MyApplication.cropPathMap, one pair per picked image in
 * order, and opens ImageEditActivity, which finishes this screen when it sends the paths to Unity.
 */
package com.ralririx.bit.customgallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.unity3d.player.UnityPlayer;
import com.ralririx.bit.activity.ImageEditActivity;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.download2.StringPair;
import com.ralririx.bit.support.font.FontHelper;

import java.util.ArrayList;

public class GalleryImageSelectionActivity extends AppCompatActivity {
    /**
     * Set true by every tap in the image grid; nothing in this class resets it.
     */
    public static boolean isImageSelected;
    /**
     * Replaced on each onCreateOptionsMenu, so it always holds the most recently built menu.
     */
    public static Menu optionsMenu;
    public static ArrayList<ImageData> selectedImages = new ArrayList<>();
    boolean fromPreview = false;
    private MyApplication app;
    private ImageByFolderAdapter imageAdapter;
    private SelectedImageAdapter selectedAdapter;
    private RecyclerView rvSelected;
    private TextView tvSelectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate and setContentView, so whatever it sets is in place
        // before the layout is inflated.
        FontHelper.applyFontFactory(this);
        MyApplication.setStatusBarStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Published before the early exit below, so it points at this activity even when the
        // screen leaves at once.
        MyApplication.galleryImageSelectionActivity = this;
        // Only the presence of the extra matters; its value is never read.
        fromPreview = getIntent().hasExtra("extra_from_preview");
        app = MyApplication.getInstance();
        // Loads only when no bucket map exists yet, which covers a start-up that ran without
        // storage permission.
        if (app.getImagesByBucket() == null) {
            app.loadImagesIfPermitted();
        }
        // FolderAdapter opens the first folder, so at least one is needed; without storage
        // permission nothing is loaded.
        if (app.getImagesByBucket() == null || app.getImagesByBucket().isEmpty()) {
            Toast.makeText(this, "No images found!", Toast.LENGTH_SHORT).show();
            // onBackPressed both finishes and sends the back message to Unity. The return then
            // skips all view setup, so imageAdapter stays null.
            onBackPressed();
            return;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Select Images");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView rvFolders = (RecyclerView) findViewById(R.id.rvFolders);
        RecyclerView rvImages = (RecyclerView) findViewById(R.id.rvImages);
        rvSelected = (RecyclerView) findViewById(R.id.rvSelected);
        tvSelectedCount = (TextView) findViewById(R.id.tvSelectedCount);

        FolderAdapter folderAdapter = new FolderAdapter(this);
        imageAdapter = new ImageByFolderAdapter(this);
        selectedAdapter = new SelectedImageAdapter(this);
        rvFolders.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The image grid has three columns.
        rvImages.setLayoutManager(new GridLayoutManager(this, 3));
        rvSelected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvFolders.setAdapter(folderAdapter);
        rvImages.setAdapter(imageAdapter);
        rvSelected.setAdapter(selectedAdapter);

        folderAdapter.setClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View v, Object o) {
                // A folder tap rebinds only the image grid; the tray and the count are left as
                // they are.
                imageAdapter.notifyDataSetChanged();
            }
        });
        imageAdapter.setClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View v, Object o) {
                isImageSelected = true;
                // Refreshes the tray, the count text and the menu after a grid tap, then scrolls
                // to the last tray entry. For example, with 5 picks it scrolls to position 4 so
                // the newest pick is visible.
                refreshSelection();
                rvSelected.scrollToPosition(selectedAdapter.getItemCount() - 1);
            }
        });
        selectedAdapter.setClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View v, Object o) {
                // A tray tap changes the selection, so the grid is rebound before the tray and
                // count refresh.
                imageAdapter.notifyDataSetChanged();
                refreshSelection();
            }
        });
        refreshSelection();
    }

    /**
     * Shows the count against the cap; for example, 3 picks reads "3 / 50". invalidateOptionsMenu
     * rebuilds the menu so Done and Clear follow the new count.
     */
    private void refreshSelection() {
        selectedAdapter.notifyDataSetChanged();
        tvSelectedCount.setText(app.getSelectedImages().size() + " / 50");
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        optionsMenu = menu;
        // Done appears from one pick and Clear only from three, so 2 picks show Done without
        // Clear.
        menu.findItem(R.id.menu_done).setVisible(app.getSelectedImages().size() > 0);
        menu.findItem(R.id.menu_clear).setVisible(app.getSelectedImages().size() > 2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_done) {
            // No crop step: each pair holds the original path twice.
            MyApplication.cropPathMap.clear();
            for (ImageData data : app.getSelectedImages()) {
                StringPair pair = new StringPair();
                pair.setFirst(data.imagePath);
                pair.setSecond(data.imagePath);
                MyApplication.cropPathMap.add(pair);
            }
            startActivity(new Intent(this, ImageEditActivity.class));
        } else if (id == R.id.menu_clear) {
            while (app.getSelectedImages().size() > 0) {
                // Removes index 0 repeatedly until the list is empty, going through
                // removeSelectedImage each time instead of clearing the list directly.
                app.removeSelectedImage(0);
            }
            imageAdapter.notifyDataSetChanged();
            refreshSelection();
        }
        // The super result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ImageEditActivity may have removed images from the selection.
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
            refreshSelection();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after the default back handling, including on the early no-images exit from
        // onCreate.
        UnityPlayer.UnitySendMessage("SelectImage", "BackThemeSelector", "");
    }
}
