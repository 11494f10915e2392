/*
 * Uploads a bitmap to OpenGL ES as one texture, or as a grid of tiles when it exceeds the device's
 * maximum texture size, and draws each tile as a textured quad. initProgram must run first with a
 * current GL context. It builds the shared shader program, caches its handles in static fields and
 * reads GL_MAX_TEXTURE_SIZE, which the constructor then uses as the tile size. draw rebuilds one
 * quad per tile in a reused vertex buffer.
 */
package maa.pixelwavewallpapers.Parallax;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import gl.GlUtils;

class TiledTexture {
    private static int maxTextureSize;
    private static int program;
    private static int positionHandle;
    private static int texCoordHandle;
    private static int textureHandle;
    private static int mvpHandle;
    /**
     * Two triangles per quad, in the vertex order draw writes: top-left, bottom-left,
     * bottom-right, top-left, bottom-right, top-right. t is 0 at the bitmap's top.
     */
    private static final float[] textureCoords = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };
    /**
     * Six vertices of x, y and z. The z slots are never written and stay 0.
     */
    private final float[] vertexData = new float[18];
    /**
     * Stays false for a null bitmap, which makes draw a no-op. textures then stays null, so
     * destroy does nothing.
     */
    private boolean ready = false;
    private int[] textures;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private int columns = 1;
    private int rows = 1;
    private int width = 0;
    private int height = 0;
    private int tileSize;
    private float aspect;

    TiledTexture(final Bitmap bitmap, Context context) {
        final int maxSize = maxTextureSize;
        tileSize = maxSize;
        if (bitmap == null) {
            return;
        }
        tileSize = maxSize;
        ready = true;
        vertexBuffer = GlUtils.allocateFloatBuffer(vertexData.length);
        texCoordBuffer = GlUtils.toFloatBuffer(textureCoords);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        aspect = (float) width / height;
        // If initProgram has not run, tileSize is 0 and this modulo throws ArithmeticException.
        final int remainderY = height % tileSize;
        // Split the bitmap into tiles no larger than the maximum texture size
        columns = width / (tileSize + 1) + 1;
        // Each count is the ceiling of size over tileSize: with tileSize 4096, 4096 pixels give 1
        // tile and 4097 pixels give 2.
        rows = height / (tileSize + 1) + 1;
        textures = new int[columns * rows];
        if (columns == 1 && rows == 1) {
            textures[0] = GlUtils.loadTexture(bitmap);
        } else {
            final Rect rect = new Rect();
            for (int j = 0; j < rows; j++) {
                for (int i = 0; i < columns; i++) {
                    rect.set(i * tileSize, (rows - j - 1) * tileSize,
                            (i + 1) * tileSize, (rows - j) * tileSize);
                    // Row j counts up from the bitmap's bottom, as in draw, and this shift makes
                    // only the top row partial. Height 5000 with tileSize 4096 gives remainderY
                    // 904, so row 0 covers y 904 to 5000 and row 1 is cut to 0 to 904.
                    if (remainderY > 0) {
                        rect.offset(0, -tileSize + remainderY);
                    }
                    // The last column and the top row are cut at the bitmap's edges, as draw()
                    // cuts their quads.
                    rect.intersect(0, 0, width, height);
                    final Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                    textures[j * columns + i] = GlUtils.loadTexture(cropped);
                    cropped.recycle();
                }
            }
        }
        // The constructor takes ownership of a non-null bitmap and recycles it, so callers must
        // not use it afterward.
        bitmap.recycle();
    }

    static void initProgram() {
        final String vertexShader =
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 aPosition;" +
                        "attribute vec2 aTexCoords;" +
                        "varying vec2 vTexCoords;" +
                        "void main(){" +
                        "  vTexCoords = aTexCoords;" +
                        "  gl_Position = uMVPMatrix * aPosition;" +
                        "}";
        final String fragmentShader =
                "precision mediump float;" +
                        "uniform sampler2D uTexture;" +
                        "varying vec2 vTexCoords;" +
                        "void main(){" +
                        "  gl_FragColor = texture2D(uTexture, vTexCoords);" +
                        "}";
        final int vertex = GlUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        final int fragment = GlUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        program = GlUtils.createProgram(vertex, fragment, null);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoords");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        final int[] v = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, v, 0);
        maxTextureSize = v[0];
    }

    void destroy() {
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            GlUtils.checkGlError("Destroy picture");
        }
    }

    void draw(final float[] mvpMatrix) {
        if (!ready) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GlUtils.checkGlError("glUniformMatrix4fv");
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < columns; i++) {
                // x is negated and scaled by aspect, so the bitmap's width runs from +aspect to
                // -aspect, and min clamps the last column. Width 5000 with tileSize 4096 puts
                // column 1 between -0.638 and -1 times aspect.
                vertexData[0] = vertexData[3] = vertexData[9] = -aspect *
                        Math.min(-1.0f + i * 2.0f * tileSize / width, 1.0f);
                vertexData[13] = vertexData[7] = vertexData[4] = Math.min(-1.0f + j * 2.0f * tileSize / height, 1.0f);
                vertexData[15] = vertexData[12] = vertexData[6] = -aspect *
                        Math.min(-1.0f + (i + 1) * 2.0f * tileSize / width, 1.0f);
                vertexData[16] = vertexData[10] = vertexData[1] =
                        Math.min(-1.0f + (j + 1) * 2.0f * tileSize / height, 1.0f);
                // put leaves the position at the capacity of 18. Resetting it lets the next tile's
                // put reuse the same storage instead of throwing BufferOverflowException.
                vertexBuffer.put(vertexData);
                ((Buffer) vertexBuffer).position(0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[j * columns + i]);
                GlUtils.checkGlError("glBindTexture");
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexData.length / 3);
            }
        }
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }
}
