/*
 * Checks the content server by calling it through the app's own clients and parsers: categories,
 * themes per category, the launch call, sound categories and sounds, and the video list. It then
 * gathers every media address these results name and downloads each one twice, once whole and once
 * from byte 5. The whole download must match the size the JSON gives, except for images, and the
 * ranged one must be five bytes shorter.
 */
package com.ralririx.bit;

import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.audio.OnlineMusicLoader;
import com.ralririx.bit.data.ThemeApiClient;
import com.ralririx.bit.data.ThemeRepository;
import com.ralririx.bit.download2.Config;
import com.ralririx.bit.download2.MediaRecord;
import com.ralririx.bit.download2.TabList;
import com.ralririx.bit.support.OfflineJsonStore;
import com.root.bridge.ApiUrls;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The content server stand-in, asked as the app asks it and read by the app's own parsers. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {

    /** The bytes at url from byte from on ("Range: bytes=from-" when from > 0, answered 206). */
    private static int length(String url, int from) throws Exception {
        // Returns the body length so callers can compare it with a size from the JSON. The status
        // must be 206 for a ranged request and 200 for a plain one.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (from > 0) c.setRequestProperty("Range", "bytes=" + from + "-");
        assertEquals(from > 0 ? 206 : 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes().length;
        }
    }

    @Test
    public void eachCallIsReadIntoItemsAndEveryMediaAddressDownloads() throws Exception {
        HttpServer server = TestHost.startContentServer();
        try {
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            ThemeRepository repository = new ThemeRepository();
            TabList tabs = repository.fetchCategoryData();
            assertEquals(Arrays.asList("Love", "Birthday"), tabs.names);
            // Trending is parsed from the offline store rather than fetched from a category call.
            List<Config> themes = OfflineJsonStore.parseThemeList(OfflineJsonStore.loadCatJson("Trending"), "Trending");
            assertEquals(2, themes.size());
            List<Config> love = repository.fetchSingleCategoryThemes(1, "Love"), birthday = repository.fetchSingleCategoryThemes(2, "Birthday");
            // Love has 2 themes and Birthday has 3, so get(2) below is Birthday's last theme.
            assertEquals(Arrays.asList(2, 3), Arrays.asList(love.size(), birthday.size()));
            assertEquals("Sweet Memories", love.get(1).getThemeName());
            assertEquals("Future Party", birthday.get(2).getThemeName());
            themes.addAll(love);
            themes.addAll(birthday);
            // The launch call for theme 101 must return a body.
            assertNotNull(new ThemeApiClient().fetchCategoryJson(ApiUrls.LAUNCH_URL, 101));

            OnlineMusicLoader music = new OnlineMusicLoader();
            assertEquals("normal", music.loadCategories());
            assertEquals(Arrays.asList("Happy", "Calm"), OnlineMusicLoader.categoryNames);
            List<MediaRecord> videos = repository.fetchEpisodeList();
            assertEquals(3, videos.size());

            // every address with the byte count the JSON gives (-1: an image, any length)
            Map<String, Long> media = new LinkedHashMap<>();
            // Category numbers start at 1, so each name is taken from index cat - 1.
            for (int cat = 1; cat <= 2; cat++) {
                assertEquals(2, music.loadSoundsFromServer(cat, OnlineMusicLoader.categoryNames.get(cat - 1)));
                // Indices 0 and 1 are read after each load, which holds only if each load refills
                // the lists from the start.
                for (int i = 0; i < 2; i++) media.put(music.soundUrls.get(i), music.soundSizes.get(i));
            }
            assertEquals("Piano.mp3", music.soundFileNames.get(0));
            // Addresses go into a LinkedHashMap, so an address shared by several themes is fetched
            // only once.
            for (Config t : themes) {
                media.put(t.getSmallThumbnail(), -1L);
                media.put(t.getBigThumbnail(), -1L);
                media.put(t.getSoundUrl(), (long) t.getSoundSize());
                media.put(t.getBundleDownloadUrl(), (long) t.getBundleSize());
            }
            for (MediaRecord v : videos) {
                media.put(v.getVideoUrl(), v.getVideoSize());
                media.put(v.getThumbnailUrl(), -1L);
            }
            for (Map.Entry<String, Long> m : media.entrySet()) {
                int all = length(m.getKey(), 0);
                // -1 marks an image, whose length is not checked. Every other address must be
                // exactly the size given in the JSON.
                if (m.getValue() != -1) assertEquals(m.getKey(), (long) m.getValue(), all);
                // A request from byte 5 must return five bytes fewer; a 1000-byte file gives 995.
                assertEquals(all - 5, length(m.getKey(), 5));
            }
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop(0);
        }
    }
}
