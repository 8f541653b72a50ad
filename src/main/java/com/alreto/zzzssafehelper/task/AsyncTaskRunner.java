package com.alreto.zzzssafehelper.task;

import android.os.AsyncTask;

import com.alreto.zzzssafehelper.util.LogUtil;

/**
 * Wraps AsyncTask so callers supply work through a callback instead of subclassing.
 * doInBackground runs on a worker thread, and onPostExecute runs on the main thread.
 */
public class AsyncTaskRunner<Params, Progress, Result> {

    public interface TaskCallback<Params, Progress, Result> {
        Result doInBackground(Params... params);

        void onPostExecute(Result result);
    }

    /**
     * Stored on the runner and read by the background task, so it must be set before execute
     * starts.
     */
    TaskCallback<Params, Progress, Result> callback;

    public void execute(TaskCallback<Params, Progress, Result> callback, Params... params) {
        this.callback = callback;
        new BackgroundTask().execute(params);
    }

    class BackgroundTask extends AsyncTask<Params, Progress, Result> {
        @Override
        protected Result doInBackground(Params... params) {
            // With no callback, the task yields null and onPostExecute only logs.
            return callback != null ? callback.doInBackground(params) : null;
        }

        @Override
        protected void onPostExecute(Result result) {
            LogUtil.d("BaseTask", ">>>>>>>>result:"+String.valueOf(result));

            if (callback != null) {
                callback.onPostExecute(result);
            }

            super.onPostExecute(result);
        }
    }
}
