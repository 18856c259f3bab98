/*
 * Shows the saved videos in the host fragment's videos list as rows with a thumbnail, a file name,
 * a delete button and a share panel that can be opened and closed. Each row's listeners are
 * created at bind time and capture the bind position. They use it to read and change host.videos
 * and to call back into the host for sharing, index lookup and removal. A thumbnail tap looks up
 * the video's index from its url, stores it in selectedIndex, and then openPlayer hands that index
 * to the player activity.
 */
package com.ralririx.bit.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.MyCreationPlayer;
import com.ralririx.bit.fragment.MyCreationsFragment;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.FileUtils;

import java.io.File;

public class CreationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Owning fragment. It supplies the activity used for context and launching, the videos list,
	 * and the index lookup, removal and share operations.
	 */
	MyCreationsFragment host;
	/**
	 * Set by the thumbnail listener just before openPlayer runs. The value comes from
	 * host.findVideoIndex(url), not from the adapter position.
	 */
	int selectedIndex;
	/**
	 * Loaded once in the constructor and reused for every slide-in, while each slide-out replaces
	 * slideOutAnimation with a new instance.
	 */
	Animation slideInAnimation;
	Animation slideOutAnimation;

	public CreationAdapter(final MyCreationsFragment host) {
		this.host = host;
		slideInAnimation = AnimationUtils.loadAnimation(this.host.getActivity(), R.anim.slide_in_bottom);
		slideOutAnimation = AnimationUtils.loadAnimation(this.host.getActivity(), R.anim.slide_out_bottom);
	}

	/**
	 * Starts the player with a Bundle under "video_info" that holds "is_from_preview" = true and
	 * "video_index" = selectedIndex, then finishes the host activity. Callers must set
	 * selectedIndex before calling.
	 */
	public void openPlayer() {
		Intent intent = new Intent(this.host.getActivity(), MyCreationPlayer.class);
		Bundle extras = new Bundle();
		extras.putBoolean("is_from_preview", true);
		extras.putInt("video_index", selectedIndex);
		intent.putExtra("video_info", extras);

		this.host.getActivity().startActivity(intent);
		this.host.getActivity().finish();
	}

	public void bindCreation(final int i, final RecyclerView.ViewHolder viewHolder) {
		DebugLog.logDebug("WWW", "loadSimpledata() called pos = " + i);
		final CreationViewHolder holder = (CreationViewHolder) viewHolder;
		// The thumbnail is loaded from the video's url, and Glide.with ties the load to the host
		// activity's lifecycle.
		Glide.with(host.getActivity()).load(host.videos.get(i).url).into(holder.thumbnail);
		runEnterAnimation(viewHolder.itemView, i);
		holder.fileNameText.setText(host.videos.get(i).title + ".mp4");
		// Selecting the TextView is what lets a marquee ellipsize setting scroll a long file name.
		holder.fileNameText.setSelected(true);
		// The expanded flag on each item stores whether its share panel is open, so the panel state
		// survives row recycling.
		if (host.videos.get(i).expanded) {
			holder.shareLayout.setVisibility(View.VISIBLE);
		} else {
			holder.shareLayout.setVisibility(View.GONE);
		}
		holder.shareToggleButton.setImageResource(R.drawable.icon_my_video_share);
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With the panel closed, a tap opens the player at once. With the panel open, it
				// first collapses the panel and opens the player only after the slide-out ends.
				if (holder.shareLayout.getVisibility() == View.GONE) {
					selectedIndex = host.findVideoIndex(host.videos.get(i).url);
					DebugLog.logDebug("VIndex", "Index : " + selectedIndex);
					openPlayer();
				} else {
					selectedIndex = host.findVideoIndex(host.videos.get(i).url);
					DebugLog.logDebug("VIndex", "Index : " + selectedIndex);
					if (holder.shareLayout.getVisibility() == View.VISIBLE) {
						// The flag is cleared before the animation starts, so a rebind during the
						// slide-out draws the row collapsed.
						host.videos.get(i).expanded = false;
						holder.shareToggleButton.setImageResource(R.drawable.icon_my_video_share);
						slideOutAnimation = AnimationUtils.loadAnimation(host.getActivity(), R.anim.slide_out_bottom);
						holder.shareLayout.startAnimation(slideOutAnimation);
						// Each slide-out is a new animation, so its listener ends this row's panel
						// even while another row's panel is still sliding out.
						slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								holder.shareLayout.setVisibility(View.GONE);
								openPlayer();
							}


							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
					}
				}

			}
		});
		// Confirmation dialog in which only the positive button deletes. Cancel passes a null
		// listener, which just dismisses the dialog.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(host.getActivity(), R.style.AppAlertDialog);
					alertDialog.setTitle(R.string.deletetitle);
					alertDialog.setMessage(host.getActivity().getResources().getString(R.string.deleteMessage) + host.videos.get(i).title + ".mp4 ?");
					alertDialog.setPositiveButton("Delete",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										// The file path is read from host.videos.get(i) before
										// host.removeVideo(i) runs. notifyDataSetChanged then
										// rebinds the visible rows, so listeners built with the
										// old positions are replaced by ones that capture the
										// current positions.
										FileUtils.deleteFile(new File(host.videos.get(i).url));
										host.removeVideo(i);
										notifyDataSetChanged();
									} catch (Exception  e) {
										e.printStackTrace();
									}
								}
							});
					alertDialog.setNegativeButton("Cancel", null);
					alertDialog.show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		holder.shareToggleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opening makes the panel visible before it slides in. Closing keeps it visible
				// during the slide-out and hides it only in onAnimationEnd, so the animation runs
				// on a view that can still be seen.
				if (!host.videos.get(i).expanded) {
					host.videos.get(i).expanded = true;
					holder.shareLayout.setVisibility(View.VISIBLE);
					holder.shareToggleButton.setImageResource(R.drawable.icon_my_video_share);
					holder.shareLayout.startAnimation(slideInAnimation);

				} else {
					host.videos.get(i).expanded = false;
					holder.shareToggleButton.setImageResource(R.drawable.icon_my_video_share);
					slideOutAnimation = AnimationUtils.loadAnimation(host.getActivity(), R.anim.slide_out_bottom);
					holder.shareLayout.startAnimation(slideOutAnimation);
					slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							holder.shareLayout.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
				}
			}
		});
		// One listener is shared by the five share icons and dispatches on the tapped view's id.
		// The more button's id has no case, so it falls to default and calls shareVideo with a
		// null package and a null name.
		View.OnClickListener onShareClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_share_fb:
						host.shareVideo(i, "com.facebook.katana", "Facebook");
						break;
					case R.id.iv_share_insta:
						host.shareVideo(i, "com.instagram.android", "Instagram");
						break;
					case R.id.iv_share_yt:
						host.shareVideo(i, "com.google.android.youtube", "YouTube");
						break;
					case R.id.iv_share_wp:
						host.shareVideo(i, "com.whatsapp", "Whatsapp");
						break;
					default:
						host.shareVideo(i, null, null);
				}
			}
		};
		holder.whatsappButton.setOnClickListener(onShareClick);
		holder.facebookButton.setOnClickListener(onShareClick);
		holder.instagramButton.setOnClickListener(onShareClick);
		holder.youtubeButton.setOnClickListener(onShareClick);
		holder.moreButton.setOnClickListener(onShareClick);
	}

	/**
	 * Scales a row up from zero about its centre over 400 ms, but only for a position past the
	 * highest one animated so far. Binding 0, 1 and 2 animates each row, while rebinding 1
	 * afterwards does not, because 1 is not greater than 2. lastAnimatedPosition only ever rises
	 * in this class.
	 */
	protected void runEnterAnimation(View view, int position) {
		if (position > this.lastAnimatedPosition) {
			Animation scale = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF,
					0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			scale.setDuration(400);
			view.startAnimation(scale);
			this.lastAnimatedPosition = position;
		}
	}

	/**
	 * Starts at -1 so the first bind, at position 0, animates.
	 */
	protected int lastAnimatedPosition = -1;

	@Override
	public int getItemCount() {
		return host.videos.size();
	}

	/**
	 * Delegates to the default, so every row has one view type and uses the layout inflated in
	 * onCreateViewHolder.
	 */
	public int getItemViewType(int i) {
		return super.getItemViewType(i);
	}

	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		this.bindCreation(i, viewHolder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup
													 parent, int viewType) {
		
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
		View mainGroup = mInflater.inflate(
				R.layout.recycler_item, parent, false);
		return new CreationViewHolder(mainGroup);
	}

	/**
	 * Holds each row's child views, looked up once per inflated recycler_item row so that binding
	 * does not search the view tree again.
	 */
	public static class CreationViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		TextView fileNameText;
		ImageView deleteButton;
		ImageView shareToggleButton;
		ImageView whatsappButton;
		ImageView facebookButton;
		ImageView instagramButton;
		ImageView youtubeButton;
		ImageView moreButton;
		RelativeLayout shareRoot;
		LinearLayout shareLayout;

		public CreationViewHolder(View view) {
			super(view);
			thumbnail = (ImageView) view.findViewById(R.id.videoplayer_vl);
			fileNameText = (TextView) view.findViewById(R.id.txtfilename_vl);
			deleteButton = (ImageView) view.findViewById(R.id.ic_delete_vl);
			// The share panel toggle, whose listener in bindCreation expands or collapses
			// shareLayout.
			shareToggleButton = (ImageView) view.findViewById(R.id.ic_sharewhatsapp_vl);
			whatsappButton = (ImageView) view.findViewById(R.id.iv_share_wp);
			facebookButton = (ImageView) view.findViewById(R.id.iv_share_fb);
			instagramButton = (ImageView) view.findViewById(R.id.iv_share_insta);
			youtubeButton = (ImageView) view.findViewById(R.id.iv_share_yt);
			moreButton = (ImageView) view.findViewById(R.id.iv_share_more);
			shareRoot = (RelativeLayout) view.findViewById(R.id.share_root);
			shareLayout = (LinearLayout) view.findViewById(R.id.ll_share_move);
		}
	}

}
