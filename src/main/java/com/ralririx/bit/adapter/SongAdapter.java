/*
 * Lists downloadable themes from the host fragment's themeList. Each row shows a thumbnail, a
 * name, a counter, the combined size in megabytes, and controls that depend on whether the theme
 * is downloaded, downloading or neither. Binding builds the row's listeners. The download,
 * thumbnail and apply handlers fill in the Config's sound path, bundle path and bundle name from
 * the AppFiles song directory, then call host.onThemeClicked with a boolean flag. Share actions
 * build a plain-text intent with the theme name and a store link, sent either through an open
 * chooser or restricted to one installed package.
 */
package com.ralririx.bit.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.root.bridge.AndroidPluginClass;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.download2.Config;
import com.ralririx.bit.fragment.AllThemesFragment;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.font.FontHelper;
import com.ralririx.bit.view.DonutProgressWithRoundVal;

import java.io.File;
import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Written only by setSelection.
	 */
	int selectedIndex = -1;
	/**
	 * Supplies the theme song directory that every sound and bundle path is built under.
	 */
	AppFiles storage;
	String selectedItemName = "";
	AllThemesFragment host;
	Animation slideInAnimation;
	Animation slideOutAnimation;

	/**
	 * Animates a position only the first time it is bound beyond the highest one animated so far.
	 * For example, after positions 0 to 5 have animated, rebinding 3 shows nothing, but binding 6
	 * animates.
	 */
	protected void runEnterAnimation(View view, int position) {
		if (position > this.lastAnimatedPosition) {
			// Relative to the view itself, the 0.5F pivots put the scale origin at the middle of
			// the view.
			Animation scale = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF,
					0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			scale.setDuration(400);
			view.startAnimation(scale);
			this.lastAnimatedPosition = position;
		}
	}

	public void bindSong(final Config song, final SongViewHolder holder,
			final int position) {
		final int totalByteSize = (song.getSoundSize() + song.getBundleSize());
		// The sizes are summed in int arithmetic, and this division is also integer division
		// before the float assignment, so kilobytes are truncated. For example, 1,500,000 bytes
		// gives 1464 KB, then 1464 / 1024 = 1.4297 MB, displayed as 1.43MB.
		float totalSizeKB = totalByteSize / 1024;
		final float totalSizeMB = totalSizeKB / 1024;
		DebugLog.logDebug("TTSS", "Song Size = " + song.getSoundSize());
		DebugLog.logDebug("TTSS", "Asset Size = " + song.getBundleSize());
		DebugLog.logDebug("TTSS", "totalByteSize = " + totalByteSize);
		DebugLog.logDebug("TTSS", "totalSizeKB = " + totalSizeKB);
		DebugLog.logDebug("TTSS", "totalSizeMB = " + String.format("%.2f", totalSizeMB));
		DebugLog.logDebug("TTSS", "THUMB = " + song.getBigThumbnail());
		DebugLog.logDebug("TTSS", "-------------------------------");

		// Loads the thumbnail at half size and applies the caching mode DiskCacheStrategy.ALL.
		Glide.with(host.getContext()).load(song.getSmallThumbnail()).thumbnail(0.5f).centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
		DebugLog.logDebug("HWHWHWHW", "h : " + holder.thumbnail.getHeight() + " w : " + holder.thumbnail.getWidth());

		this.runEnterAnimation(holder.itemView, position);
		holder.downloadsText.setText(song.getCounter());
		holder.downloadsText.setTag(position);
		holder.titleText.setText(song.getThemeName());
		holder.titleText.setSelected(true);

		// String.format uses the default locale, so the decimal separator follows the device,
		// giving "1,43MB" in some locales.
		holder.viewsText.setText(String.format("%.2f", totalSizeMB) + "MB");
		// Only the isDownloaded branch clears this flag; both other branches leave it true, so the
		// view tags below are 1 only for downloaded entries.
		boolean themeNotDownloaded = true;
		// Handles three states: a downloaded theme hides every download control, a downloading one
		// shows only the progress ring, and any other shows the download button and its container.
		if (song.isDownloaded()) {
			holder.downloadButton.setVisibility(View.GONE);
			holder.applyNowButton.setVisibility(View.GONE);
			holder.downloadProgress.setVisibility(View.GONE);
			holder.downloadRoot.setVisibility(View.GONE);
			themeNotDownloaded = false;
		} else {
			if (song.isDownloading()) {
				holder.downloadButton.setVisibility(View.GONE);
				holder.applyNowButton.setVisibility(View.GONE);
				holder.downloadProgress.setVisibility(View.VISIBLE);
			} else {
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.applyNowButton.setVisibility(View.GONE);
				holder.downloadProgress.setVisibility(View.GONE);
				holder.downloadRoot.setVisibility(View.VISIBLE);
			}
		}

		// The tags are the strings "1" and "0". The thumbnail listener compares its tag's string
		// form with "0" to choose which flag to send.
		if (!themeNotDownloaded) {

			holder.downloadButton.setTag(1 + "");
			holder.thumbnail.setTag(1 + "");

		} else {
			holder.downloadButton.setTag(0 + "");
			holder.thumbnail.setTag(0 + "");

		}
		// Shares through the open chooser, the same as the more icon.
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareLink(song.getThemeName());
			}
		});
		// Share-target listener, attached to the five share icons below.
		View.OnClickListener onShareClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Package ids and display names come from string resources. If the package is not
				// installed, shareToApp shows an install prompt instead of sharing.
				switch (v.getId()) {
					case R.id.iv_share_fb:
						shareToApp(host.getActivity().getResources().getString(R.string.facebook_package),
								host.getActivity().getResources().getString(R.string.facebook), song.getThemeName());
						break;
					case R.id.iv_share_insta:
						shareToApp(host.getActivity().getResources().getString(R.string.instagram_package),
								host.getActivity().getResources().getString(R.string.instagram), song.getThemeName());
						break;
					case R.id.iv_share_yt:
						shareToApp(host.getActivity().getResources().getString(R.string.youtube_package),
								host.getActivity().getResources().getString(R.string.youtube), song.getThemeName());
						break;
					case R.id.iv_share_wp:
						shareToApp(host.getActivity().getResources().getString(R.string.whatsapp_package),
								host.getActivity().getResources().getString(R.string.whatsapp), song.getThemeName());
						break;
					case R.id.iv_share_more:
						shareLink(song.getThemeName());
						break;
					default:
						// Reached only for a view id other than the five registered below.
						Toast.makeText(host.getContext(), "default", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Each icon is looked up by id on the row root at every bind. row_video_item must contain
		// all five ids, since a missing one returns null and setOnClickListener would then throw.
		for (int id : new int[]{R.id.iv_share_fb, R.id.iv_share_insta, R.id.iv_share_yt, R.id.iv_share_wp, R.id.iv_share_more})
			holder.itemView.findViewById(id).setOnClickListener(onShareClick);
		// All three click handlers derive the same file paths: getTheamSongDirectory() plus the
		// display name gives the sound path, and the last segment of getBundleUrl() after the final "/"
		// gives the bundle path and name. For a bundle URL "a/b/song.mp3", the name is "song.mp3".
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logDebug("tag1", "ItemName : " + song.getThemeName());
				String SongDisplayName = song.getSoundFileName();
				File tempSoundFile = new File(storage.getTheamSongDirectory() + File.separator + SongDisplayName);
				String urlSongName = song.getBundleUrl();
				// If the URL has no "/", lastIndexOf returns -1 and the whole URL is used as
				// the file name.
				String songFileName = urlSongName.substring(urlSongName.lastIndexOf("/") + 1);
				File songFile = new File(storage.getTheamSongDirectory() + File.separator + songFileName);
				// Writes the derived paths into the shared Config so the host receives them filled
				// in; the sound file name is written back unchanged.
				song.setSoundFileName(SongDisplayName);
				song.setSoundPath(tempSoundFile.getAbsolutePath());
				song.setBundlePath(songFile.getAbsolutePath());
				song.setBundleName(songFileName);
				// Passes true, the same value a thumbnail tap sends for a theme that is not
				// downloaded.
				host.onThemeClicked(song, true, position);
			}
		});
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logDebug("tag1", "ItemName : " + song.getThemeName());
				String SongDisplayName = song.getSoundFileName();
				DebugLog.logDebug("SPSP", "SongDisplayName = " + SongDisplayName);
				File tempSoundFile = new File(storage.getTheamSongDirectory() + File.separator + SongDisplayName);
				String urlSongName = song.getBundleUrl();
				String songFileName = urlSongName.substring(urlSongName.lastIndexOf("/") + 1);
				File songFile = new File(storage.getTheamSongDirectory() + File.separator + songFileName);
				song.setSoundFileName(SongDisplayName);
				song.setSoundPath(tempSoundFile.getAbsolutePath());
				song.setBundlePath(songFile.getAbsolutePath());
				song.setBundleName(songFileName);
				// A "0" tag (not downloaded) sends true and a "1" tag sends false, matching the
				// download button and the apply button respectively.
				if (v.getTag().toString().equals("0")) {
					host.onThemeClicked(song, true, position);
				} else {
					host.onThemeClicked(song, false, position);
				}
			}
		});


		// Always passes false, like a thumbnail tap on a downloaded theme. Every bind branch above
		// sets this button to GONE.
		holder.applyNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String SongDisplayName = song.getSoundFileName();
				File tempSoundFile = new File(storage.getTheamSongDirectory() + File.separator + SongDisplayName);
				String urlSongName = song.getBundleUrl();
				String songFileName = urlSongName.substring(urlSongName.lastIndexOf("/") + 1);
				File songFile = new File(storage.getTheamSongDirectory() + File.separator + songFileName);
				song.setSoundFileName(SongDisplayName);
				song.setSoundPath(tempSoundFile.getAbsolutePath());
				song.setBundlePath(songFile.getAbsolutePath());
				song.setBundleName(songFileName);
				host.onThemeClicked(song, false, position);
			}
		});

	}

	@Override
	public int getItemCount() {
		// The size and items come from host.themeList, not from the constructor's list argument,
		// so the host's list must change before the adapter is notified.
		return host.themeList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the single row_video_item layout.
		return 0;
	}

	/**
	 * Sends a text/plain intent through a chooser over every app that accepts it. The text is the
	 * item name, two app strings and a store link built from this app's package name.
	 */
	protected void shareLink(String ItemName) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "God Video Status Maker");
		sendIntent.putExtra(Intent.EXTRA_TEXT, ItemName + " : "
				+ host.getActivity().getString(R.string.get_free_)
				+ host.getActivity().getString(R.string.app_full_name)
				+ " at here : https://play.google.com/store/apps/details?id=" + host.getActivity().getPackageName());

		host.getActivity().startActivity(Intent.createChooser(sendIntent, "Share via"));
	}

	public void setSelection(String itemName, int index) {
		selectedItemName = itemName;
		selectedIndex = index;
	}

	/**
	 * Returns true when the package manager finds info for the name, and false when it throws
	 * NameNotFoundException.
	 */
	private boolean isAppInstalled(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void shareToApp(String packagename, String applicationName, String ItemName) {
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "God Video Status Maker");
		sendIntent.putExtra(Intent.EXTRA_TEXT, ItemName + " : "
				+ host.getActivity().getString(R.string.get_free_)
				+ host.getActivity().getString(R.string.app_full_name)
				+ " at here : https://play.google.com/store/apps/details?id=" + host.getActivity().getPackageName());

		// Adds the read-URI grant flag, although the intent carries only text extras.
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		boolean hasInstalled = false;
		// A null package skips the check and leaves the chooser open to any app. A named package
		// that is not installed shows a long toast and returns without launching. Otherwise
		// setPackage limits the chooser to that one app.
		if (packagename != null) {
			hasInstalled = isAppInstalled(packagename, host.getActivity());
			if (!hasInstalled) {
				Toast.makeText(host.getActivity(),
						"Please Install " + applicationName,
						Toast.LENGTH_LONG).show();
				return;
			} else {
				sendIntent.setPackage(packagename);
			}
		}
		host.getActivity().startActivity(Intent.createChooser(sendIntent, "Share Video"));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		DebugLog.logDebug("UPDATECHK", "val : " + host.themeList.size());
		// The cast holds because onCreateViewHolder only ever creates SongViewHolder.
		bindSong(host.themeList.get(position), (SongViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
		View mainGroup = mInflater.inflate(
				R.layout.row_video_item, parent, false);
		return new SongViewHolder(mainGroup);
	}

	/**
	 * Non-static, so each holder keeps a reference to this adapter and reads host through it.
	 */
	public class SongViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		ImageView downloadButton;
		Button applyNowButton;
		DonutProgressWithRoundVal downloadProgress;
		RelativeLayout downloadRoot;
		TextView titleText;
		TextView downloadsText;
		TextView viewsText;
		ImageView shareButton;
		RelativeLayout shareRoot;

		public SongViewHolder(View view) {
			super(view);
			thumbnail = (ImageView) view.findViewById(R.id.videoplayer);
			downloadButton = (ImageView) view
					.findViewById(R.id.id_list_download);
			applyNowButton = (Button) view.findViewById(R.id.id_listiapplynow);
			downloadProgress = (DonutProgressWithRoundVal) view
					.findViewById(R.id.donut_progress);
			downloadRoot = (RelativeLayout) view
					.findViewById(R.id.rlDownloadTheme);

			titleText = (TextView) view.findViewById(R.id.tv_song_name);
			downloadsText = (TextView) view.findViewById(R.id.id_txt_downloads);
			viewsText = (TextView) view.findViewById(R.id.id_txt_totalviews);
			shareButton = (ImageView) view
					.findViewById(R.id.id_list_download_share);
			shareRoot = (RelativeLayout) view.findViewById(R.id.share_root);

			// Reads host.getActivity() during construction, so ViewHolders can only be created while the
			// host fragment can return a context.
			FontHelper.applyMediumFont(host.getActivity(), applyNowButton);
		}
	}

	protected int lastAnimatedPosition = -1;

	/**
	 * Needs a host attached to a context, because both slide animations are loaded from
	 * host.getContext().
	 */
	public SongAdapter(ArrayList<Config> themeList,
					   final AllThemesFragment host) {

		this.host = host;
		storage = new AppFiles();
		// Reads the plugin flag; the value is not used.
		if (AndroidPluginClass.enabled) {
		}

		slideInAnimation = AnimationUtils.loadAnimation(host.getContext(), R.anim.slide_in_bottom);
		slideOutAnimation = AnimationUtils.loadAnimation(host.getContext(), R.anim.slide_out_bottom);
	}
}
