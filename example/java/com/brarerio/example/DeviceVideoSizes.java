package com.brarerio.example;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's media player as video messages ask it: each player reports the video size declared for
 * the file it was opened on, which Robolectric's own shadow has no setter for.
 * Registered in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class DeviceVideoSizes extends ShadowMediaPlayer {
    private static final Map<DataSource, int[]> sizes = new HashMap<>();

    /** Declares the width and height of the video at that data source. */
    public static void addVideoSize(DataSource source, int width, int height) {
        sizes.put(source, new int[]{width, height});
    }

    @Implementation
    protected int getVideoWidth() {
        return sizes.containsKey(getDataSource()) ? sizes.get(getDataSource())[0] : super.getVideoWidth();
    }

    @Implementation
    protected int getVideoHeight() {
        return sizes.containsKey(getDataSource()) ? sizes.get(getDataSource())[1] : super.getVideoHeight();
    }
}
