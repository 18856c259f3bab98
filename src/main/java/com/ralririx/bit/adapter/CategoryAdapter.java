/*
 * Shows each TaskState as a category row with a title and a Glide-loaded thumbnail, and scales
 * rows in the first time they appear while scrolling down. Tapping any row after the first hands
 * its position to the fragment as the current page, opens AnyCategoryActivity and finishes the
 * hosting activity. The row whose position equals the int stored under "pref_key_last_page" shows
 * its selected image, so the highlight follows whatever page was saved.
 */
package com.ralririx.bit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.commit451.scriminsetslayout.TextViewCustomRegular;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.AnyCategoryActivity;
import com.ralririx.bit.download2.TaskState;
import com.ralririx.bit.fragment.AllThemesFragment;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.PrefsHelper;
import com.ralririx.bit.support.SharedState;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Backing list: its size is the item count, and each adapter position indexes it directly.
     */
    private ArrayList<TaskState> categories;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    protected int lastAnimatedPosition= -1;
    AllThemesFragment fragment;
    PrefsHelper preferences;
    /**
     * Reread from preferences on every bind, so it holds only the latest read.
     */
    private int lastPage=-1;
    Context context;

    public CategoryAdapter(Context context, ArrayList<TaskState> categories, AllThemesFragment fragment)
    {
        this.categories = categories;
        this.fragment=fragment;
        this.context=context;
        // Built from the fragment's activity, so the fragment must already be attached when the
        // adapter is created.
        preferences = PrefsHelper.create(fragment.getActivity());
    }


    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {
        bindItem(categoryViewHolder,i);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public CategoryAdapter.CategoryViewHolder inflateHolder(ViewGroup parent,int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categories, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Animates only positions above the last one animated, so each row scales in once on the way
     * down. For example, after rows 0 to 5 have appeared, scrolling back to row 3 shows it without
     * animation. The scale grows from 0 to 1 around the view centre over 500 ms.
     */
    protected void animateItem(View item, int pos) {
        if (pos > lastAnimatedPosition) {
            ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                    .5f);
            anim.setDuration(500);
            item.startAnimation(anim);
            lastAnimatedPosition = pos;
        }
    }

    public void bindItem(CategoryAdapter.CategoryViewHolder holder,int position) {
        holder.title.setText(categories.get(position).getTitle());

        animateItem(holder.itemView, position);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 does nothing on tap; only rows 1 and up navigate.
                if (position >= 1) {
                    Intent intent = new Intent(context, AnyCategoryActivity.class);
                    intent.putExtra(SharedState.unityPreviewExtraKey, false);
                    intent.putExtra(SharedState.mainHomeExtraKey, true);
                    // The tapped position is handed to the fragment before this screen is left.
                    fragment.setCurrentPage(position);
                    // The finish that follows casts context to Activity, so the adapter must be
                    // given an Activity context and not an application context.
                    context.startActivity(intent);
                    ((Activity) context).finish();

                }

            }
        });

        // With no stored value the default 0 applies, so the first row shows its selected image.
        lastPage =  preferences.getInt("pref_key_last_page", 0);

        // The row matching the stored page takes its image from getSelectedImageId(); every other
        // row takes it from getImageId().
        if(lastPage==position) {
            DebugLog.logDebug("TAG", "If Position" +  categories.get(position).getSelectedImageId());
            // DiskCacheStrategy.ALL caches both the original and the resized image, and
            // thumbnail(0.5f) shows a half-size version while the full one loads.
            Glide.with(holder.itemView.getContext()).load(categories.get(position).getSelectedImageId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.5f)
                    .into(holder.thumbnail);
        }
        else
        {
            DebugLog.logDebug("TAG", "Else Position" +  categories.get(position).getImageId());
            Glide.with(holder.itemView.getContext()).load(categories.get(position).getImageId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.5f)
                    .into(holder.thumbnail);
        }

    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextViewCustomRegular title;
        LinearLayout container;
        RelativeLayout thumbnailContainer;
        private ImageView thumbnail;

        /**
         * Looks up the row container, title, thumbnail and thumbnail frame once, so binding does
         * not search the view tree again.
         */
        public CategoryViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.id_ll_item);
            title = (TextViewCustomRegular) itemView.findViewById(R.id.id_title);
            thumbnail = (ImageView) itemView.findViewById(R.id.id_iv_categories);
            thumbnailContainer =(RelativeLayout)itemView.findViewById(R.id.id_fl_ivcontainor);


        }
    }


}
