/*
 * Loads typefaces for a font request with caching and coalescing of duplicate requests. Each entry
 * point first checks cache under a key built from req.d() and style, and loadFontFamily does the
 * actual fetch and stores successful typefaces under that key. getFontAsync lets concurrent
 * requests for one key share a single background load, tracked in pendingRequests under lock, and
 * returns null unless the cache already held the typeface. getFontSync either loads on the calling
 * thread or waits on fontExecutor up to a timeout. Results reach callbackParam.b as a FontResult
 * whose code is 0 on success.
 */
package fontloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import fontloader.a_2;
import fontloader.f_2;
import fontloader.h_2;

abstract class FontRequestWorker {
    static final m.h_2 cache = new m.h_2(16);
    /**
     * This pool has a single thread, so a sync wait queues behind any async loads submitted
     * without an executor of their own.
     */
    private static final ExecutorService fontExecutor = ExecutorHelper.createThreadPool("fonts-androidx", 10, 10000);
    static final Object lock = new Object();
    static final m.i_2 pendingRequests = new m.i_2();

    /**
     * Pairs a typeface with a status code; within this class the int constructor is only called
     * with nonzero codes, so isSuccess is true exactly when a typeface is present.
     */
    static final class FontResult {
        final Typeface typeface;
        final int resultCode;

        FontResult(Typeface tf) {
            typeface = tf;
            resultCode = 0;
        }

        FontResult(int errorCode) {
            typeface = null;
            resultCode = errorCode;
        }

        boolean isSuccess() {
            return resultCode == 0;
        }
    }

    private static String buildCacheKey(f_2 req, int style) {
        // For example, a d() value of abc with style 1 gives the key abc-1.
        return req.d() + "-" + style;
    }

    /**
     * A c() of 1 gives -2 and any other nonzero c() gives -3; with c() of 0, a null or empty font
     * array gives 1. For example, fonts with codes 0, 2, 0 give 2; codes 0, -5 give -3; all zeros
     * give 0.
     */
    private static int resultCodeOf(h_2.a_2 result) {
        int status;
        if (result.c() != 0) {
            if (result.c() != 1) {
                status = -3;
            } else {
                status = -2;
            }
        } else {
            h_2.b_2[] fonts = result.b();
            if (fonts != null && fonts.length != 0) {
                status = 0;
                // The first font with a non-zero result decides the status
                for (h_2.b_2 font : fonts) {
                    int resultCode = font.b();
                    if (resultCode != 0) {
                        if (resultCode < 0) {
                            return -3;
                        }
                        return resultCode;
                    }
                }
            } else {
                status = 1;
            }
        }
        return status;
    }

    /**
     * key must equal buildCacheKey(req, style), since it is used both to read and to fill the
     * cache.
     */
    static FontResult loadFontFamily(String key, Context ctx, f_2 req, int style) {
        m.h_2 localCache = cache;
        Typeface tf = (Typeface) localCache.c(key);
        if (tf != null) {
            return new FontResult(tf);
        }
        try {
            h_2.a_2 result = y.e_2.e(ctx, req, null);
            int code = resultCodeOf(result);
            // Nonzero codes return without building a typeface, and failures are never cached, so
            // a later call retries the fetch.
            if (code != 0) {
                return new FontResult(code);
            }
            Typeface created = androidx.core.graphics.TypefaceCompat.createFromFontInfo(ctx, null, result.b(), style);
            if (created != null) {
                localCache.d(key, created);
                return new FontResult(created);
            }
            return new FontResult(-3);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException from the fetch becomes code -1; other exceptions propagate
            // to the caller.
            return new FontResult(-1);
        }
    }

    static Typeface getFontAsync(Context ctx, f_2 req, int style, Executor executor, a_2 callbackParam) {
        String key = buildCacheKey(req, style);
        Typeface cached = (Typeface) cache.c(key);
        // A cache hit invokes callbackParam synchronously on the calling thread before returning.
        if (cached != null) {
            callbackParam.b(new FontResult(cached));
            return cached;
        }
        z.a_2 callback = new z.a_2() {
            @Override
            public void a(Object result) {
                deliver((FontResult) result);
            }

            public void deliver(FontResult result) {
                FontResult r = result;
                // A null result is replaced by code -3, so callbackParam never receives null.
                if (r == null) {
                    r = new FontResult(-3);
                }
                callbackParam.b(r);
            }
        };

        synchronized (lock) {
            m.i_2 pending = pendingRequests;
            ArrayList<z.a_2> existing = (ArrayList<z.a_2>) pending.get(key);
            // A load for this key is already in flight: the callback joins its list and will run
            // when that load finishes, so this call returns null without starting another.
            if (existing != null) {
                existing.add(callback);
                return null;
            }
            ArrayList<z.a_2> newList = new ArrayList<>();
            newList.add(callback);
            pending.put(key, newList);
        }

        // Any throwable becomes code -3, so the waiting callbacks always receive a result.
        Callable load = () -> {
            try {
                return loadFontFamily(key, ctx, req, style);
            } catch (Throwable e) {
                return new FontResult(-3);
            }
        };

        Executor exec = executor == null ? fontExecutor : executor;
        ExecutorHelper.executeOnHandler(exec, load, new z.a_2() {
            @Override
            public void a(Object result) {
                deliver((FontResult) result);
            }

            public void deliver(FontResult result) {
                ArrayList<z.a_2> callbacks;
                synchronized (lock) {
                    m.i_2 pending = pendingRequests;
                    callbacks = (ArrayList<z.a_2>) pending.get(key);
                    if (callbacks == null) {
                        return;
                    }
                    // The list is removed under the lock, but the callbacks run after the lock is
                    // released, so a request for the same key made from within a callback starts a
                    // fresh load instead of joining this finished list.
                    pending.remove(key);
                }
                for (int i = 0; i < callbacks.size(); i++) {
                    ((z.a_2)callbacks.get(i)).a(result);
                }
            }
        });
        // The async path returns null here; the typeface reaches callers only through the
        // callbacks.
        return null;
    }

    static Typeface getFontSync(Context ctx, f_2 req, a_2 callbackParam, int style, int timeout) {
        String key = buildCacheKey(req, style);
        Typeface cached = (Typeface) cache.c(key);
        if (cached != null) {
            callbackParam.b(new FontResult(cached));
            return cached;
        }
        // A timeout of -1 loads on the calling thread with no limit; neither synchronous path
        // consults pendingRequests, so a concurrent async request for the same key can load it a
        // second time.
        if (timeout == -1) {
            FontResult result = loadFontFamily(key, ctx, req, style);
            callbackParam.b(result);
            return result.typeface;
        }
        Callable load = () -> loadFontFamily(key, ctx, req, style);
        try {
            FontResult result = (FontResult) ExecutorHelper.executeWithTimeout(fontExecutor, load, timeout);
            callbackParam.b(result);
            return result.typeface;
        } catch (InterruptedException e) {
            // Interruption and timeout both end here with code -3 and a null return; an
            // ExecutionException wrapped by executeWithTimeout is not caught and propagates.
            callbackParam.b(new FontResult(-3));
            return null;
        }
    }
}
