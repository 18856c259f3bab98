package com.ralririx.bit.download2;

import java.util.ArrayList;

/**
 * Category tabs from the server: ids and names are parallel lists; status holds "#TIME_OUT#" when
 * the fetch timed out.
 */
public class TabList {
    public String status = "";
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<String> ids = new ArrayList<>();
    public ArrayList<Config> trendingThemes = new ArrayList<>();
}
