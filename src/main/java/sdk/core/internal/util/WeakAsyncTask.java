package sdk.core.internal.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its target weakly. Each hook gets the target and runs only while it is
 * still alive.
 */
public abstract class WeakAsyncTask extends AsyncTask<Object, Void, Object> {
    private final WeakReference<Object> targetRef;

    public WeakAsyncTask(Object target) {
        targetRef = new WeakReference<>(target);
    }

    @Override
    protected final void onPreExecute() {
        Object target = targetRef.get();
        if (target != null) {
            onPreExecute(target);
        }
    }

    /**
     * params is the very array passed to execute, so callers may cast it back to its own type.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        Object target = targetRef.get();
        return target == null ? null : doInBackground(target, params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Object target = targetRef.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }

    protected void onPreExecute(Object target) {
    }

    protected abstract Object doInBackground(Object target, Object[] params);

    protected void onPostExecute(Object target, Object result) {
    }
}
