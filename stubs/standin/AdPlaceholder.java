package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shared by the ad SDK stand-ins in stubs/ (no SDK's own class): the plain label a banner or
 * icon shows, and the dialog an interstitial or movie shows, in place of an ad.
 */
public final class AdPlaceholder {
    private AdPlaceholder() {}

    /** White text on one solid colour. */
    public static void style(TextView v, String text, int color) {
        v.setText(text);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(color);
        v.setGravity(Gravity.CENTER);
        v.setPadding(16, 8, 16, 8);
    }

    /** Opens a dialog that only its "閉じる" button closes; the button runs onClose. */
    public static AlertDialog show(Activity activity, String title, String message, Runnable onClose) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("閉じる", (d, which) -> onClose.run())
                .create();
        dialog.show();
        return dialog;
    }

    /** True while dialog is open in a live activity. */
    public static boolean isOpen(AlertDialog dialog, Activity activity) {
        return dialog != null && dialog.isShowing() && !activity.isDestroyed();
    }

    /** Closes dialog, if any, without its button; its window may already be gone with its activity. */
    public static void dismiss(AlertDialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the window may already be gone with its activity
            }
        }
    }
}
