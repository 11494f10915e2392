package app.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import maa.pixelwavewallpapers.R;

public class LoadingDialogHelper {
    private Activity activity;
    private Context context;
    private Dialog dialog;

    public LoadingDialogHelper(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Builds a new non-cancelable dialog on every call, closing the one shown before, so dismiss
     * and isShowing act on the latest one. Nothing appears while the activity is finishing.
     */
    public void show(String message) {
        dismiss();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading_dialog);
        if (!activity.isFinishing())
            dialog.show();

    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        if (dialog != null)
            return dialog.isShowing();
        return false;
    }


}
