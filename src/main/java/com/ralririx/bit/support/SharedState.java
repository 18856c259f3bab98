/*
 * Process-wide static holders shared between screens. There are three groups, for themes, clips
 * and video tasks, each with two lists and a current index. Two flags record whether a screen was
 * opened from the preview or the main home screen, and two string keys are paired with those
 * flags.
 */
package com.ralririx.bit.support;

import com.ralririx.bit.download2.DisplayOptions;
import com.ralririx.bit.download2.PlaybackOptions;
import com.ralririx.bit.audio.MusicEntry;
import com.ralririx.bit.audio.PlaybackState;
import com.ralririx.bit.data.SongDownloadTask;
import com.ralririx.bit.data.ThemeDownloadTask;

import java.util.ArrayList;

public class SharedState {
    public static ArrayList<ThemeDownloadTask> themeItems = new ArrayList<>();
    public static ArrayList<PlaybackOptions> themeProgress = new ArrayList<>();
    /**
     * Nothing here keeps the indexes within the bounds of their lists; callers must do that.
     */
    public static int themeIndex = 0;

    public static ArrayList<PlaybackState> clipSources = new ArrayList<>();
    public static ArrayList<MusicEntry> clipInfos = new ArrayList<>();
    public static int clipIndex = 0;

    public static ArrayList<SongDownloadTask> videoTasks = new ArrayList<>();
    public static ArrayList<DisplayOptions> clipItems = new ArrayList<>();
    public static int clipItemIndex = 0;

    public static boolean isFromUnityPreview = false;
    public static boolean isFromMainHome = false;

    public static String unityPreviewExtraKey = "isfromunitypreviewscreen";
    public static String mainHomeExtraKey = "isfrommainhomescreen";
}
