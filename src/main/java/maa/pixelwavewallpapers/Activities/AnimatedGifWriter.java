/*
 * Encodes GIF89a by hand. start takes the stream; each addFrame writes a delay block, an image
 * descriptor with its own 256-entry colour table, and the pixel indexes packed with LZW; finish
 * writes the trailer. The logical screen header and the loop-forever block go out with the first
 * frame, using that frame's size. Calls must run start, then addFrame any number of times, then
 * finish; the stream is flushed but never closed here.
 */
package maa.pixelwavewallpapers.Activities;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes Bitmaps as the frames of a looping animated GIF. Each frame gets its own palette of up to
 * 256 colours: the most frequent colours of the frame, counted at 15-bit precision over every
 * quality-th pixel; every pixel then takes the nearest palette colour.
 */
class AnimatedGifWriter {
    private OutputStream out;
    /**
     * Frame delay in hundredths of a second, the unit GIF uses; 0 until setDelay is called.
     */
    private int delayCentiseconds;
    /**
     * Sampling stride for palette building, 10 by default.
     */
    private int sampleStep = 10;
    private boolean headerWritten;

    /** Display time of each frame, in milliseconds. */
    void setDelay(int millis) {
        // Example: 100 ms gives 10; 15 ms rounds 1.5 up to 2.
        delayCentiseconds = Math.round(millis / 10f);
    }

    /** 1 samples every pixel for the palette; larger values sample fewer and work faster. */
    void setQuality(int quality) {
        sampleStep = Math.max(1, quality);
    }

    boolean start(OutputStream out) {
        this.out = out;
        // Resetting the flag lets the same writer start a new file with its own header.
        headerWritten = false;
        return true;
    }

    boolean addFrame(Bitmap frame) {
        try {
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            // Only the first frame's size goes into the logical screen header; later frames keep
            // their own sizes in their descriptors.
            if (!headerWritten) {
                writeHeader(width, height);
                headerWritten = true;
            }
            int[] palette = palette(pixels);
            byte[] indexed = index(pixels, palette);
            // graphic control extension: the frame's delay
            out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
            writeShort(delayCentiseconds);
            // Transparent colour index, unused because the flag is clear, then the block
            // terminator.
            out.write(new byte[]{0, 0});
            // image descriptor with a local colour table of 256 entries
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // Packed field: a local colour table is present, and size bits 7 mean 2^(7+1) = 256
            // entries, so the table below is always exactly 256 long.
            out.write(0x87);
            for (int i = 0; i < 256; i++) {
                // Palettes with fewer than 256 colours are padded with black.
                int colour = i < palette.length ? palette[i] : 0;
                out.write(colour >> 16 & 0xff);
                out.write(colour >> 8 & 0xff);
                out.write(colour & 0xff);
            }
            // Minimum LZW code size of 8 bits, which puts the clear code at 256 as writeLzw
            // expects.
            out.write(8);
            writeLzw(indexed);
            return true;
        } catch (IOException e) {
            // A write failure ends the frame early and returns false; bytes already written stay
            // in the stream.
            return false;
        }
    }

    boolean finish() {
        try {
            // Trailer byte that ends the file.
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void writeHeader(int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // Packed field with no global colour table, then background index and aspect ratio 0; each
        // frame carries its own table instead.
        out.write(new byte[]{0x70, 0, 0});
        // NETSCAPE2.0 application extension: loop for ever
        out.write(new byte[]{0x21, (byte) 0xff, 11});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // Sub-block of 3 bytes: id 1, a loop count of 0 meaning forever, then the terminator.
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    private int[] palette(int[] pixels) {
        // The stride is capped at length/1024 so that small frames still get enough samples: a 100
        // by 100 frame of 10000 pixels uses min(10, 9) = 9, and a frame under 2048 pixels uses
        // every pixel.
        int step = Math.max(1, Math.min(sampleStep, pixels.length / 1024));
        Map<Integer, long[]> bins = new HashMap<>();
        for (int i = 0; i < pixels.length; i += step) {
            int p = pixels[i];
            // Each bin holds a sample count and the channel sums, so its palette colour is the
            // average of the samples, not the bin's corner.
            long[] bin = bins.computeIfAbsent(bin(p), k -> new long[4]);
            bin[0]++;
            bin[1] += p >> 16 & 0xff;
            bin[2] += p >> 8 & 0xff;
            bin[3] += p & 0xff;
        }
        // Most-sampled bins come first, and ties keep the map's iteration order; at most 256 bins
        // survive, matching the table size.
        long[][] sorted = bins.values().stream().sorted((a, b) -> Long.compare(b[0], a[0])).limit(256).toArray(long[][]::new);
        int[] palette = new int[sorted.length];
        for (int i = 0; i < sorted.length; i++) {
            long n = sorted[i][0];
            // Sums divided by the count give the average red, green and blue; alpha is dropped.
            palette[i] = (int) (sorted[i][1] / n) << 16 | (int) (sorted[i][2] / n) << 8 | (int) (sorted[i][3] / n);
        }
        return palette;
    }

    private static int bin(int colour) {
        // Keeps the top five bits of each channel: 0xFF8040 gives 31, 16 and 8, packed to 31<<10 |
        // 16<<5 | 8 = 32264.
        return (colour >> 19 & 0x1f) << 10 | (colour >> 11 & 0x1f) << 5 | (colour >> 3 & 0x1f);
    }

    private static byte[] index(int[] pixels, int[] palette) {
        Map<Integer, Integer> nearest = new HashMap<>();
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is masked off, so colours that differ only in alpha share one lookup.
            int rgb = pixels[i] & 0xffffff;
            // Memoised per distinct colour, so each colour searches the palette once; nearest
            // means the least squared RGB distance, and the first index wins a tie.
            indexed[i] = (byte) (int) nearest.computeIfAbsent(rgb, c -> {
                int best = 0;
                long bestDistance = Long.MAX_VALUE;
                for (int j = 0; j < palette.length; j++) {
                    long dr = (c >> 16 & 0xff) - (palette[j] >> 16 & 0xff);
                    long dg = (c >> 8 & 0xff) - (palette[j] >> 8 & 0xff);
                    long db = (c & 0xff) - (palette[j] & 0xff);
                    long distance = dr * dr + dg * dg + db * db;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = j;
                    }
                }
                return best;
            });
        }
        return indexed;
    }

    /** GIF's variable-width LZW over 8-bit indexes, in sub-blocks of at most 255 bytes. */
    private void writeLzw(byte[] indexed) throws IOException {
        final int clear = 256;
        // Codes 256 and 257 are reserved for clear and end, so new strings start at 258.
        final int end = 257;
        Map<Integer, Integer> table = new HashMap<>();
        BlockWriter blocks = new BlockWriter();
        int codeSize = 9;
        int next = 258;
        // The stream opens with a clear code at 9 bits.
        blocks.write(clear, codeSize);
        int prefix = -1;
        for (byte b : indexed) {
            int k = b & 0xff;
            if (prefix < 0) {
                prefix = k;
                continue;
            }
            // The key packs the current string's code with the next index as prefix << 8 | k,
            // which is unique because k is below 256.
            Integer code = table.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            blocks.write(prefix, codeSize);
            if (next < 4096) {
                table.put(prefix << 8 | k, next++);
                // The width grows once an assigned code reaches the current limit: after 512 is
                // given out and next becomes 513, later codes use 10 bits, up to a maximum of 12.
                if (next > 1 << codeSize && codeSize < 12) codeSize++;
            } else {
                // When all 4096 codes are used, a clear code resets the table and the width to
                // their starting values, and this string is not added.
                blocks.write(clear, codeSize);
                table.clear();
                next = 258;
                codeSize = 9;
            }
            prefix = k;
        }
        // Emits the last pending string.
        if (prefix >= 0) blocks.write(prefix, codeSize);
        blocks.write(end, codeSize);
        blocks.flush();
        // Zero-length sub-block that ends the image data.
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        // Low byte first, as GIF stores 16-bit fields; 300 is written as 44 then 1.
        out.write(value & 0xff);
        out.write(value >> 8 & 0xff);
    }

    private class BlockWriter {
        /**
         * Buffer for the sub-block being filled, whose length byte is written just before its
         * contents.
         */
        private final byte[] block = new byte[255];
        private int length;
        private int bits;
        private int bitCount;

        void write(int code, int size) throws IOException {
            // Codes are packed least significant bit first: each code goes above the bits still
            // waiting, and whole bytes leave from the bottom.
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                add(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        void flush() throws IOException {
            // Pads the last partial byte with zero bits, then writes whatever block is left behind
            // its length prefix.
            if (bitCount > 0) add(bits & 0xff);
            bits = 0;
            bitCount = 0;
            if (length > 0) {
                out.write(length);
                out.write(block, 0, length);
                length = 0;
            }
        }

        private void add(int b) throws IOException {
            block[length++] = (byte) b;
            // A full block is written at once, prefixed by 255.
            if (length == 255) {
                out.write(255);
                out.write(block, 0, 255);
                length = 0;
            }
        }
    }
}
