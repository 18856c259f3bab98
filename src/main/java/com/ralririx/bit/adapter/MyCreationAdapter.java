/*
 * Fills the list of saved videos and inserts a native ad slot at every fifth adapter position from
 * position 5 on, once there are more than five videos. withoutAdSlots maps adapter positions back
 * to video indexes, and getItemCount adds the number of ad slots, so the two formulas must agree.
 * Video rows read and write the host activity's videos list, including each item's expanded flag.
 * They pass play, delete and share requests to that activity. Ad rows start a fresh native ad
 * request on each bind and fill the ad view when it arrives.
 */
package com.ralririx.bit.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.MyCreationActivity;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.FileUtils;

import java.io.File;

public class MyCreationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    MyCreationActivity activity;
    /**
     * Highest video index that has played the entry animation. Starting at -1 lets index 0 animate
     * first. Rows at or below this mark bind without animating, so scrolling back up shows no
     * animation.
     */
    protected int lastAnimatedPosition = -1;

    /**
     * Slide-in is loaded once and shared by all rows. Slide-out is reloaded on each collapse in
     * the click handlers.
     */
    Animation slideInAnimation;
    Animation slideOutAnimation;
    /**
     * Index of the tapped video as returned by the activity's findVideoIndex, and read by
     * onSelectionChanged.
     */
    int selectedVideoIndex;

    /**
     * Converts an adapter position to a video index by subtracting the ad slots before it. With an
     * ad at each multiple of 5, position 7 gives 7 - 1 = 6 and position 11 gives 11 - 2 = 9. It is
     * only called for non-ad positions, since an ad position such as 10 would give 8, the video
     * already shown at position 9.
     */
    private int withoutAdSlots(int pos) {
        return pos - (pos / 5);
    }

    public MyCreationAdapter(Context context) {
        this.context = context;

        // The context must be a MyCreationActivity, or this cast throws a ClassCastException and
        // the adapter cannot be built.
        activity = (MyCreationActivity) context;
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
    }

    /**
     * Registers each asset view of the inflated ad layout with the UnifiedNativeAdView, copies the
     * ad's text and rating into those views, then attaches the ad. Optional assets that are null
     * are made INVISIBLE rather than GONE, so the layout keeps its size. Any exception, such as a
     * missing view or a wrong cast, is printed and leaves the ad view partly filled.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            MediaView adMedia = (MediaView) adView.findViewById(R.id.ad_media);
            adView.setMediaView(adMedia);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            // The store name and its separate icon view are shown or hidden together.
            if (nativeAd.getStore() == null) {
                adView.findViewById(R.id.appinstall_store_icon).setVisibility(View.INVISIBLE);
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.findViewById(R.id.appinstall_store_icon).setVisibility(View.VISIBLE);
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            // The ad is attached only after all asset views are registered and filled, so those
            // assets are in place when the ad binds to the view.
            adView.setNativeAd(nativeAd);

            // Get the video controller for the ad.
            VideoController vc = nativeAd.getVideoController();

            // Callbacks are registered only when the ad carries video; the end callback does
            // nothing beyond the base class.
            if (vc.hasVideoContent()) {

                // Create a new VideoLifecycleCallbacks object and pass it to the VideoController.
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the video at selectedVideoIndex, so the field must be set before this is called, as
     * both thumbnail paths do.
     */
    public void onSelectionChanged() {
        activity.playVideo(selectedVideoIndex);
    }

    @Override
    public int getItemViewType(int position) {

        // Positions 5, 10, 15 and so on are ads. Position 0 is never an ad, even though 0 % 5 is
        // 0.
        return position > 0 && position % 5 == 0 ? TYPE_AD : 0;
    }

    /**
     * Holds an ad row; adView is the UnifiedNativeAdView that loadAd shows, fills or hides.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        View adView;

        public AdViewHolder(View v, int type) {
            super(v);
            adView = v.findViewById(R.id.unified);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type picks the layout: ad rows inflate the native ad layout, and every other
        // type inflates the video row layout.
        if (viewType == TYPE_AD) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_unified_mycreation_cat_item_second_view, viewGroup, false);
            return new AdViewHolder(v, viewType);
        }
        View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item, viewGroup, false);
        return new VideoViewHolder(v1);
    }

    /**
     * Holds the views of one video row, including the share panel shareLayout, whose buttons each
     * open a share target.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout shareRoot;
        LinearLayout shareLayout;
        ImageView thumbnailView;
        TextView fileNameText;
        ImageView deleteButton;
        ImageView shareToggleButton;
        ImageView shareWpButton;
        ImageView shareFbButton;
        ImageView shareInstaButton;
        ImageView shareYtButton;
        ImageView shareMoreButton;

        public VideoViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(R.id.videoplayer_vl);
            fileNameText = (TextView) view.findViewById(R.id.txtfilename_vl);
            deleteButton = (ImageView) view.findViewById(R.id.ic_delete_vl);
            shareToggleButton = (ImageView) view.findViewById(R.id.ic_sharewhatsapp_vl);
            shareWpButton = (ImageView) view.findViewById(R.id.iv_share_wp);
            shareFbButton = (ImageView) view.findViewById(R.id.iv_share_fb);
            shareInstaButton = (ImageView) view.findViewById(R.id.iv_share_insta);
            shareYtButton = (ImageView) view.findViewById(R.id.iv_share_yt);
            shareMoreButton = (ImageView) view.findViewById(R.id.iv_share_more);
            shareRoot = (RelativeLayout) view.findViewById(R.id.share_root);
            shareLayout = (LinearLayout) view.findViewById(R.id.ll_share_move);
        }
    }

    /**
     * Plays a 400 ms scale-up from the view's centre, growing from size 0 to full size. It runs
     * only for a position above lastAnimatedPosition and then raises that mark. bindVideoItem
     * passes the video index here, not the adapter position.
     */
    protected void playEntryAnimation(View v, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(400);
            v.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Builds a native ad request for this holder each time an ad row is bound, so rebinding the
     * same row requests a new ad. When an ad loads, the view is shown and filled. When loading
     * fails, the view is set to GONE so the row takes no space. Setup exceptions are printed, and
     * the row keeps its previous state.
     */
    public void loadAd(final AdViewHolder holder) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admob_banner_native_adv));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) holder.adView;
                    adView.setVisibility(View.VISIBLE);
                    populateAdView(nativeAd, adView);
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder().build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    holder.adView.setVisibility(View.GONE);


                }
            }).build();
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            // In debug builds the request adds the test device id from resources.
            if (DebugLog.enabled) {
                requestBuilder.addTestDevice(context.getString(R.string.test_device_ashush));
            }
            AdRequest request = requestBuilder.build();
            adLoader.loadAd(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Worked numbers: 6 videos give 6 + 4 / 4 = 7 rows, with the ad at position 5 and video 5
        // at position 6. 10 videos give 10 + 8 / 4 = 12 rows, with ads at 5 and 10. With five or
        // fewer videos no ad is added, because position 5 does not exist.
        int count = activity.videos.size();
        if (activity.videos.size() > 0 && activity.videos.size() > 5) {
            // one ad slot after the first five videos, then one after every further four
            return count + (count - 2) / 4;
        }
        return count;
    }

    /**
     * View type of ad rows; video rows use 0.
     */
    private static final int TYPE_AD = 1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Ad rows start a new ad load. Video rows bind the video at the index left after removing
        // the ad slots before this position.
        int type = getItemViewType(pos);
        if (type == TYPE_AD) {
            AdViewHolder ad = (AdViewHolder) holder;
            loadAd(ad);
        } else {
            bindVideoItem(withoutAdSlots(pos), holder);
        }

    }

    /**
     * Binds one video row by its video index, not its adapter position. The listeners capture that
     * index, so they stay correct only until the list changes; the delete handler calls
     * notifyDataSetChanged so every row is rebound with new indexes. The share panel's visibility
     * comes from the item's expanded flag, so a recycled holder shows the state of the video it
     * now holds.
     */
    public void bindVideoItem(final int position, final RecyclerView.ViewHolder vh) {
        DebugLog.logDebug("WWW", "loadSimpledata() called pos = " + position);
        final VideoViewHolder viewHolder = (VideoViewHolder) vh;

        // Glide loads the thumbnail from the video's url field.
        Glide.with(context).load(activity.videos.get(position).url).into(viewHolder.thumbnailView);
        playEntryAnimation(vh.itemView, position);
        viewHolder.fileNameText.setText(activity.videos.get(position).title + ".mp4");
        viewHolder.fileNameText.setSelected(true);
        if (activity.videos.get(position).expanded) {
            viewHolder.shareLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.shareLayout.setVisibility(View.GONE);
        }
        viewHolder.shareToggleButton.setImageResource(R.drawable.icon_my_video_share);

        // When the share panel is hidden, a tap plays the video at once. When the panel is open,
        // the tap first clears expanded and slides the panel out, then plays the video once the
        // slide-out ends and the panel is GONE.
        viewHolder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.shareLayout.getVisibility() == View.GONE) {
                    // The index comes from looking up the url in the activity, not from position.
                    selectedVideoIndex = activity.findVideoIndex(activity.videos.get(position).url);
                    DebugLog.logDebug("VIndex","Index : "+selectedVideoIndex);
                    onSelectionChanged();
                } else {
                    selectedVideoIndex = activity.findVideoIndex(activity.videos.get(position).url);
                    DebugLog.logDebug("VIndex","Index : "+selectedVideoIndex);
                    if (viewHolder.shareLayout.getVisibility() == View.VISIBLE) {
                        activity.videos.get(position).expanded = false;
                        viewHolder.shareToggleButton.setImageResource(R.drawable.icon_my_video_share);
                        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
                        viewHolder.shareLayout.startAnimation(slideOutAnimation);
                        // Each slide-out is a new animation, so its listener is this row's alone.
                        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                viewHolder.shareLayout.setVisibility(View.GONE);
                                onSelectionChanged();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
            }
        });

        // Deletion asks for confirmation first. On Delete, the file is removed, the activity
        // removes the entry at this index, and then the whole list is rebound because every later
        // row and ad slot shifts by one. An exception in any of these steps is printed and skips
        // the steps after it.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppAlertDialog);
                    alertDialogBuilder.setTitle(R.string.deletetitle);
                    alertDialogBuilder.setMessage(context.getResources().getString(R.string.deleteMessage) + activity.videos.get(position).title + ".mp4 ?");
                    alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            try {
                                FileUtils.deleteFile(new File(activity.videos.get(position).url));
                                activity.deleteVideo(position);
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", null);
                    alertDialogBuilder.show();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Toggles the share panel. Expanding sets expanded, shows the panel and runs the shared
        // slide-in. Collapsing clears expanded and hides the panel only when the new slide-out
        // ends, so the panel stays visible while it animates.
        viewHolder.shareToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.videos.get(position).expanded) {
                    activity.videos.get(position).expanded = true;
                    viewHolder.shareLayout.setVisibility(View.VISIBLE);
                    viewHolder.shareToggleButton.setImageResource(R.drawable.icon_my_video_share);
                    viewHolder.shareLayout.startAnimation(slideInAnimation);
                } else {
                    activity.videos.get(position).expanded = false;
                    viewHolder.shareToggleButton.setImageResource(R.drawable.icon_my_video_share);
                    slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
                    viewHolder.shareLayout.startAnimation(slideOutAnimation);

                    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            viewHolder.shareLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            }
        });

        // One listener serves all five share buttons and picks the target by view id. Only the
        // more button reaches the default case, which passes null for both package and name.
        View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_share_wp:
                        activity.shareVideo(position, "com.whatsapp", "Whatsapp");
                        break;
                    case R.id.iv_share_fb:
                        activity.shareVideo(position, "com.facebook.katana", "Facebook");
                        break;
                    case R.id.iv_share_insta:
                        activity.shareVideo(position, "com.instagram.android", "Instagram");
                        break;
                    case R.id.iv_share_yt:
                        activity.shareVideo(position, "com.google.android.youtube", "YouTube");
                        break;
                    default:
                        activity.shareVideo(position, null, null);
                        break;
                }
            }
        };

        viewHolder.shareWpButton.setOnClickListener(shareClickListener);
        viewHolder.shareFbButton.setOnClickListener(shareClickListener);
        viewHolder.shareInstaButton.setOnClickListener(shareClickListener);
        viewHolder.shareYtButton.setOnClickListener(shareClickListener);
        viewHolder.shareMoreButton.setOnClickListener(shareClickListener);
    }
}
