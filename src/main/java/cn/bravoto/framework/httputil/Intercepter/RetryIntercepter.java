package cn.bravoto.framework.httputil.Intercepter;

import java.io.IOException;

import cn.bravoto.framework.util.DWLogUtil;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a call again when it fails (IOException or an unsuccessful answer), up to maxRetry more
 * times; the last failure is what the caller gets. A cancelled call is not retried.
 */
public class RetryIntercepter implements Interceptor {

    private final int maxRetry;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Counting from 0 gives up to maxRetry + 1 attempts: maxRetry 2 makes 3. A value of 0 or
        // less makes one attempt.
        for (int retry = 0; ; retry++) {
            // Decided before each attempt. Once the call is cancelled, the current attempt is the
            // last.
            boolean last = retry >= maxRetry || chain.call().isCanceled();
            try {
                Response response = chain.proceed(request);
                // The last unsuccessful answer is returned as is, not thrown.
                if (response.isSuccessful() || last) {
                    return response;
                }
                // OkHttp will not proceed again while the previous response is still open.
                response.close();
                DWLogUtil.d("RetryIntercepter: HTTP " + response.code() + ", retry " + (retry + 1) + " " + request.url());
            } catch (IOException e) {
                if (last) {
                    throw e;
                }
                DWLogUtil.d("RetryIntercepter: " + e + ", retry " + (retry + 1) + " " + request.url());
            }
        }
    }
}
