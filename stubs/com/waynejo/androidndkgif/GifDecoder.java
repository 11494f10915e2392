package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android-ndk-gif's decoder, whose native library has no build here: the frames are
 * decoded in Java by Glide's GIF decoder.
 */
public class GifDecoder {
    private final List<Bitmap> frames = new ArrayList<>();

    /** Decodes every frame of the GIF file; false when it cannot be read as a GIF. */
    public boolean load(String path) {
        frames.clear();
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return false;
        }
        BitmapProvider provider = new GifBitmapProvider(new BitmapPoolAdapter());
        StandardGifDecoder decoder = new StandardGifDecoder(provider);
        if (decoder.read(data) != StandardGifDecoder.STATUS_OK || decoder.getFrameCount() == 0) return false;
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) return false;
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
        }
        return true;
    }

    public int frameNum() {
        return frames.size();
    }

    public Bitmap frame(int index) {
        return frames.get(index);
    }
}
