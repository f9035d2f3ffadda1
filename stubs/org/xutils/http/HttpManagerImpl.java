// Small working replacement for xUtils3's HTTP download: HttpURLConnection on a worker thread, callbacks on the main looper.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.HttpManager;
import org.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HttpManagerImpl implements HttpManager {

    private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    private static final long LOADING_SPAN = 300;

    @Override
    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        DownloadRequest<T> request = new DownloadRequest<T>(params, callback);
        request.enqueue();
        return request;
    }

    /**
     * Loads the URL into "<saveFilePath>.tmp" (continuing a partial one when autoResume is set) and
     * renames it to saveFilePath once complete, as xUtils does.
     */
    private static final class DownloadRequest<T> implements Callback.Cancelable, Runnable {
        private final RequestParams params;
        private final Callback.CommonCallback<T> callback;
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        private final AtomicBoolean finished = new AtomicBoolean(false);
        private volatile boolean started;

        DownloadRequest(RequestParams params, Callback.CommonCallback<T> callback) {
            this.params = params;
            this.callback = callback;
        }

        void enqueue() {
            if (callback instanceof Callback.ProgressCallback) {
                post(new Runnable() {
                    public void run() {
                        if (!finished.get()) ((Callback.ProgressCallback<T>) callback).onWaiting();
                    }
                });
            }
            Executor executor = params.getExecutor() != null ? params.getExecutor() : DEFAULT_EXECUTOR;
            executor.execute(this);
        }

        @Override
        public void cancel() {
            if (cancelled.compareAndSet(false, true) && !started) {
                finishCancelled();
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled.get();
        }

        @Override
        public void run() {
            if (cancelled.get()) return;
            started = true;
            if (callback instanceof Callback.ProgressCallback) {
                post(new Runnable() {
                    public void run() {
                        if (!finished.get()) ((Callback.ProgressCallback<T>) callback).onStarted();
                    }
                });
            }
            HttpURLConnection conn = null;
            try {
                if (params.getSaveFilePath() == null) {
                    throw new IOException("no save file path");
                }
                File target = new File(params.getSaveFilePath());
                File temp = new File(params.getSaveFilePath() + ".tmp");
                File dir = temp.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs() && !dir.exists()) {
                    throw new IOException("cannot create " + dir);
                }
                long have = params.isAutoResume() && temp.exists() ? temp.length() : 0;
                if (!params.isAutoResume()) temp.delete();
                conn = (HttpURLConnection) new URL(params.getUri()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
                int code = conn.getResponseCode();
                if (code == 416 && have > 0) {
                    // the partial file already holds the whole body
                    finishSuccess(temp, target);
                    return;
                }
                // HTTP error codes surface as a plain IOException here, where xUtils3 reports an
                // org.xutils.ex.HttpException carrying the code.
                if (code >= 300) {
                    throw new IOException("HTTP " + code + " for " + params.getUri());
                }
                boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                long current = append ? have : 0;
                long length = conn.getContentLength();
                final long total = length < 0 ? -1 : length + current;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(temp, append);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    long lastPost = 0;
                    while ((n = in.read(buf)) != -1) {
                        if (cancelled.get()) {
                            finishCancelled();
                            return;
                        }
                        out.write(buf, 0, n);
                        current += n;
                        long now = System.currentTimeMillis();
                        if (now - lastPost >= LOADING_SPAN) {
                            lastPost = now;
                            out.flush();
                            postLoading(total, current);
                        }
                    }
                    out.flush();
                } finally {
                    out.close();
                    in.close();
                }
                if (cancelled.get()) {
                    finishCancelled();
                    return;
                }
                postLoading(total < 0 ? current : total, current);
                finishSuccess(temp, target);
            } catch (final Throwable ex) {
                if (cancelled.get()) {
                    finishCancelled();
                } else {
                    post(new Runnable() {
                        public void run() {
                            if (finished.compareAndSet(false, true)) {
                                callback.onError(ex, false);
                                callback.onFinished();
                            }
                        }
                    });
                }
            } finally {
                if (conn != null) conn.disconnect();
            }
        }

        /**
         * Hands progress to the main thread and waits (a while at most) until it is delivered, so
         * that onLoading sees the download still in its ".tmp" file, as with a large real download.
         */
        private void postLoading(final long total, final long current) {
            if (!(callback instanceof Callback.ProgressCallback)) return;
            final java.util.concurrent.CountDownLatch delivered = new java.util.concurrent.CountDownLatch(1);
            post(new Runnable() {
                public void run() {
                    try {
                        if (!finished.get() && !cancelled.get()) {
                            ((Callback.ProgressCallback<T>) callback).onLoading(total, current, true);
                        }
                    } finally {
                        delivered.countDown();
                    }
                }
            });
            try {
                delivered.await(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @SuppressWarnings("unchecked")
        private void finishSuccess(File temp, final File target) throws IOException {
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            post(new Runnable() {
                public void run() {
                    if (finished.compareAndSet(false, true)) {
                        // An exception thrown by onSuccess escapes the handler here; xUtils3
                        // catches it and passes it to onError with isOnCallback true.
                        callback.onSuccess((T) target);
                        callback.onFinished();
                    }
                }
            });
        }

        private void finishCancelled() {
            post(new Runnable() {
                public void run() {
                    if (finished.compareAndSet(false, true)) {
                        callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                        callback.onFinished();
                    }
                }
            });
        }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
