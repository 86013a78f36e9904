/*
 * Cancel listener that dismisses whichever dialog was cancelled. It keeps the preference activity
 * given at construction, but the cancel path does not read it.
 */
package jp.co.zaldarix.game.activity;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener
{
    final StreamingModePreferenceActivity activity;

    DismissOnCancelListener(StreamingModePreferenceActivity streamingmodepreferenceactivity)
    {
        activity = streamingmodepreferenceactivity;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        dialoginterface.dismiss();
    }
}
