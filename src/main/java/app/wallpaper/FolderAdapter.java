/*
 * Backs a folder list. Each row shows the folder name with its image count, the full path and a
 * 75x75 thumbnail of the first image accepted by SelectFolderActivity.imageFilter. A static
 * initializer decides once whether NativeBitmapScaler can be used; otherwise cropping falls back
 * to BitmapUtil.scaleAndCrop. Views are recycled through a holder stored as the view's tag.
 */
package app.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Utils.SelectFolderActivity;

public class FolderAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;
    private final String[] paths;
    private static boolean nativeLoaded = false;

    static {
        try {
            NativeBitmapScaler.init();
            nativeLoaded = true;
        } catch (Throwable  e) {
            nativeLoaded = false;
        }
    }

    public FolderAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
        paths = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = inflater.inflate(R.layout.select_folder_list_item, null);
            // The holder's constructor sets itself as the tag, so the cast below works for both
            // new and recycled views.
            new FolderViewHolder(v);
        }

        FolderViewHolder holder = (FolderViewHolder) v.getTag();

        String path = paths[position];

        // The icon, name and path are reset first, because a recycled view may still hold another
        // folder's data.
        if (path != null) {
            // Folder thumbnail
            holder.thumbnail.setImageResource(android.R.drawable.ic_menu_gallery);

            // Folder name
            holder.nameView.setText(new File(path).getName());

            // Folder path
            holder.pathView.setText(path);

            // Folder image count
            try {
                // If listFiles returns null, the length access throws. The catch below then leaves
                // the row with its plain name and default icon.
                File[] files = new File(path).listFiles(SelectFolderActivity.imageFilter);
                if (files.length > 0) {
                    holder.nameView.setText(new File(path).getName() + " (" + files.length + ")");
                    // A width of 75 caps the sample size, and the value 10000 sets its pixel-count
                    // floor.
                    Bitmap bm0 = BitmapUtil.decodeSampledBitmap(75, 10000, files[0].getAbsolutePath(), null);
                    // The Java path uses scaleUp false and recycle true, so bm0 is recycled
                    // whenever a new bitmap is returned.
                    Bitmap bm = nativeLoaded?NativeBitmapScaler.scaleAndCrop(bm0,75,75):BitmapUtil.scaleAndCrop(
                            null, bm0,
                            75, 75, false, true);
                    holder.thumbnail.setImageBitmap(bm);
                }
            } catch (Exception e) {

            }
        }

        return v;
    }


    private class FolderViewHolder {
        public ImageView thumbnail;
        public TextView nameView;
        public TextView pathView;

        public FolderViewHolder(View targetView) {
            this.thumbnail = (ImageView) targetView.findViewById(R.id.image);
            this.nameView = (TextView) targetView.findViewById(R.id.text1);
            this.pathView = (TextView) targetView.findViewById(R.id.text2);

            targetView.setTag(this);
        }

    }
}
