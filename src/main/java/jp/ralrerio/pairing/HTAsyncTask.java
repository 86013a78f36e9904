package jp.ralrerio.pairing;

import android.os.AsyncTask;

/**
 * An AsyncTask that carries the callback and tag its subclass reports its end to.
 */
public abstract class HTAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
    public interface AsyncTaskCallback
    {
        void onTaskEnd(boolean isSuccesed, int tag, Object object);
    }

    protected final AsyncTaskCallback callback;
    protected final int tag;

    public HTAsyncTask(AsyncTaskCallback callback, int tag)
    {
        this.callback = callback;
        this.tag = tag;
    }
}
