/*
 * Asks the media scanner to index one file. The constructor connects at once. Once connected, it
 * broadcasts a scan request for the file URI and calls scanFile with the given MIME type. When the
 * scan completes, it disconnects and drops the context.
 */
package app.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection connection;
    private Context context;
    private String path;
    private String mimeType;

    public MediaScanNotifier(Context context, String path, String mimeType) {
        this.context = context;
        this.path = path;
        this.mimeType = mimeType;
        this.connection = new MediaScannerConnection(context.getApplicationContext(), this);
        this.connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        context.sendBroadcast(new Intent (android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + path)));
        connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        this.connection.disconnect();
        this.context = null;
    }
}
