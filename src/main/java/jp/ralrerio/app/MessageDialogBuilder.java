/*
 * Collects resource ids for a title, message, icon and positive button into one Bundle, then hands
 * that Bundle and the listener to a new MessageDialogFragment. The fragment builds its AlertDialog
 * from whichever keys are present. It reports a button click or a cancel back through the
 * listener, passing its tag and the same arguments.
 */
package jp.ralrerio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Builds a support DialogFragment showing a title, message and icon given as resource ids, whose
 * OK and cancel reach the result listener.
 */
public class MessageDialogBuilder
{
    /**
     * Passed to the fragment by setArguments and later handed to the listener, so the listener can
     * read back what the dialog showed; a setter called twice keeps the last id.
     */
    private final Bundle arguments = new Bundle();
    private DialogResultListener listener;

    public MessageDialogBuilder setTitle(int resId)
    {
        arguments.putInt("title", resId);
        return this;
    }

    public MessageDialogBuilder setMessage(int resId)
    {
        arguments.putInt("message", resId);
        return this;
    }

    public MessageDialogBuilder setIcon(int resId)
    {
        arguments.putInt("icon", resId);
        return this;
    }

    public MessageDialogBuilder setPositiveButton(int resId)
    {
        arguments.putInt("positive", resId);
        return this;
    }

    public MessageDialogBuilder setResultListener(DialogResultListener resultListener)
    {
        listener = resultListener;
        return this;
    }

    public DialogFragment build()
    {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(arguments);
        fragment.listener = listener;
        return fragment;
    }

    public static class MessageDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener
    {
        /**
         * Set by build; when null, clicks and cancels are reported to no one.
         */
        DialogResultListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Bundle args = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Each part is added only if its setter was called; with no positive key the dialog
            // has no button and closes only by being cancelled.
            if (args.containsKey("title")) builder.setTitle(args.getInt("title"));
            if (args.containsKey("message")) builder.setMessage(args.getInt("message"));
            if (args.containsKey("icon")) builder.setIcon(args.getInt("icon"));
            if (args.containsKey("positive")) builder.setPositiveButton(args.getInt("positive"), this);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // positive is true only for BUTTON_POSITIVE, and that is the only button added here,
            // so a click on this dialog reports true.
            if (listener != null)
                listener.onDialogClosed(getTag(), getArguments(), which, which == DialogInterface.BUTTON_POSITIVE);
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            super.onCancel(dialog);
            if (listener != null)
                listener.onDialogClosed(getTag(), getArguments());
        }
    }
}
