package com.alreto.zzzssafehelper.task;

import android.os.AsyncTask;

import com.alreto.zzzssafehelper.util.LogUtil;

/**
 * Wraps AsyncTask so callers supply work through a callback instead of subclassing.
 * doInBackground2 runs on a worker thread, and onPostExecute2 runs on the main thread.
 */
public class AsyncTaskRunner<Params, Progress, Result> {

    public interface TaskCallback<Params, Progress, Result> {
        Result doInBackground2(Params... params);

        void onPostExecute2(Result result);
    }

    /**
     * Stored on the runner and read by the background task, so it must be set before execute
     * starts.
     */
    TaskCallback<Params, Progress, Result> callback;

    public void execute2(TaskCallback<Params, Progress, Result> callback, Params... params) {
        this.callback = callback;
        new BackgroundTask().execute(params);
    }

    class BackgroundTask extends AsyncTask<Params, Progress, Result> {
        @Override
        protected Result doInBackground(Params... params) {
            // With no callback, the task yields null and onPostExecute only logs.
            return callback != null ? callback.doInBackground2(params) : null;
        }

        @Override
        protected void onPostExecute(Result result) {
            LogUtil.d("BaseTask", ">>>>>>>>result:"+String.valueOf(result));

            if (callback != null) {
                callback.onPostExecute2(result);
            }

            super.onPostExecute(result);
        }
    }
}
