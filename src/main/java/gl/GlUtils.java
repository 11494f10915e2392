/*
 * Static helpers around GLES20: direct float buffers for vertex data, texture upload, shader
 * compiling and program linking, each with error checks. loadShader is called once per stage
 * before createProgram links the results, and every failure surfaces as an IllegalStateException
 * that carries the GL log or error code.
 */
package gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2.0 helpers for the parallax renderer: buffers in native order, textures, shaders and
 * programs. Each call needs the GL thread's current context.
 */
public final class GlUtils {
    private static final String TAG = "GlUtils";

    private GlUtils() {
    }

    public static FloatBuffer allocateFloatBuffer(int floats) {
        // Four bytes per float, in a direct buffer with the device's byte order, which the GL
        // calls that read client memory require; 8 floats allocate 32 bytes.
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = allocateFloatBuffer(values.length);
        buffer.put(values);
        // Rewinds after put so that GL reads from the first value instead of from past the end.
        buffer.position(0);
        return buffer;
    }

    /** Uploads the bitmap as a linear-filtered, edge-clamped 2D texture and returns its name. */
    public static int loadTexture(Bitmap bitmap) {
        int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        // The new texture is still bound to GL_TEXTURE_2D when this returns, so later texture
        // calls on this unit affect it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0]);
        // No mipmaps are generated, so the minifying filter has to avoid the mipmap modes for the
        // texture to stay complete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads level 0, using the bitmap's own format and size.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("loadTexture");
        return names[0];
    }

    /** Compiles a shader of the given type; throws when it does not compile. */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            // The failed shader is deleted before the throw, so the caller has nothing to clean
            // up.
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Shader does not compile: " + log);
        }
        return shader;
    }

    /**
     * Links the two shaders into a program. attributes, when given, are bound to locations 0, 1,
     * ... in order before linking.
     */
    public static int createProgram(int vertexShader, int fragmentShader, String[] attributes) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        if (attributes != null) {
            // Bindings take effect at link time, which is why they come before glLinkProgram;
            // attribute i gets location i.
            for (int i = 0; i < attributes.length; i++) GLES20.glBindAttribLocation(program, i, attributes[i]);
        }
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("Program does not link: " + log);
        }
        // The shaders stay attached and are not deleted here; the caller still owns them.
        return program;
    }

    /** Logs and throws on a pending GL error, naming the operation. */
    public static void checkGlError(String operation) {
        // glGetError returns one error flag per call, so any further pending errors wait for the
        // next check.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, operation + ": glError " + error);
            throw new IllegalStateException(operation + ": glError " + error);
        }
    }
}
