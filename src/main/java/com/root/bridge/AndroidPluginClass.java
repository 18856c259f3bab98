package com.root.bridge;

/** Flags shared between the app and the Unity side. */
public class AndroidPluginClass {
    /** Set while a theme is being changed live from the category screen. */
    public static boolean isChangeThemeLive = false;
    /** Read by the song list. */
    public static boolean enabled = false;
}
