package jp.ralrerio.app;

import android.os.Bundle;

/**
 * Told when a dialog built by MessageDialogBuilder closes: by cancel (first form) or by a button
 * (second form, with the DialogInterface button and whether it was positive).
 */
public interface DialogResultListener
{
    void onDialogClosed(String tag, Bundle arguments);

    void onDialogClosed(String tag, Bundle arguments, int which, boolean positive);
}
