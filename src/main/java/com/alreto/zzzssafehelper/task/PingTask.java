/*
 * Checks whether a host is reachable by running the system ping command and reporting the outcome
 * as a Boolean. The static ping call blocks: it builds the command from a host, count and timeout,
 * reads all output, waits for the process and then destroys it. pingAsync runs that check through
 * the inherited background runner and passes the Boolean to a listener, using a fixed default host
 * when no parameters are given.
 */
package com.alreto.zzzssafehelper.task;

import com.alreto.zzzssafehelper.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingTask extends AsyncTaskRunner<PingTask.PingParams, Integer, Boolean> {

    /**
     * PingParams is an inner, non-static class, so creating one needs an enclosing PingTask
     * instance, which pingAsync's callback has.
     */
    public class PingParams {
        String host;
        int count;
        int timeout;

        public PingParams(String host, int count, int timeout) {
            this.host = host;
            this.count = count;
            this.timeout = timeout;
        }

    }

    // Runs the system ping command; succeeds only when it exits with status 0.
    public static boolean ping(PingParams params) {
        String result = null;
        Process p = null;
        try {
            LogUtil.i("BaseTask", "ping exec content : " + "ping -c " + params.count + " -w " + params.timeout + " " + params.host);
            // With count 2, timeout 5 and a host value, the command becomes ping -c 2 -w 5
            // followed by that host.
            p = Runtime.getRuntime().exec("ping -c " + params.count + " -w " + params.timeout + " " + params.host);

            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content;
            // Output is read to the end before waitFor, so the process does not stall on a full
            // output pipe; lines are joined with no separator.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            LogUtil.i("BaseTask", "ping result content : " + stringBuffer.toString());
            int status = p.waitFor();

            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            LogUtil.i("BaseTask", "ping result = " + result);
            // destroy also closes the process's streams
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }

    public interface PingListener {
        void onResult(boolean result);
    }

    @Override
    public void execute(TaskCallback<PingParams, Integer, Boolean> callback, PingParams... params) {
        super.execute(callback,params);
    }

    public void pingAsync(final PingListener listener, PingParams... params) {
        execute(new TaskCallback<PingParams, Integer, Boolean>() {
            @Override
            public Boolean doInBackground(PingParams... params) {
                // Fallback target when no parameters are given
                PingParams defaultParams = new PingParams("www.baidu.com", 2, 5);
                // Only the first parameter is used, and any extra ones are ignored.
                return PingTask.ping(params.length > 0 ? params[0] : defaultParams);
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }, params);
    }
}
