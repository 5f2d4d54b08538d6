/*
 * Thread-pool helpers. createThreadPool builds a lazily started single-thread pool whose threads
 * set their own Android priority. executeOnHandler runs a Callable on an executor and posts its
 * result to a Handler. executeWithTimeout blocks for a submitted Callable's result up to a limit.
 * Failures surface differently on the two paths: the Handler path delivers null, while the
 * blocking path throws.
 */
package fontloader;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class ExecutorHelper {
    static ThreadPoolExecutor createThreadPool(String name, int priority, int timeoutMs) {
        ThreadFactory threadFactory = new PriorityThreadFactory(name, priority);
        // Zero core threads, a maximum of one and an unbounded queue mean at most one worker
        // exists, so tasks run one at a time in submission order; the worker exits after timeoutMs
        // of idleness.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, timeoutMs, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), threadFactory);
        // allowCoreThreadTimeOut rejects a non-positive keep-alive with IllegalArgumentException,
        // so timeoutMs must be greater than zero.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static class PriorityThreadFactory implements ThreadFactory {
        private String threadName;
        private int threadPriority;

        PriorityThreadFactory(String name, int priority) {
            this.threadName = name;
            this.threadPriority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new PriorityThread(r, this.threadName, this.threadPriority);
        }

        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable r, String name, int priority) {
                super(r, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // setThreadPriority applies to the calling thread, so it is set here, inside run
                // on the new thread, rather than in the factory.
                android.os.Process.setThreadPriority(this.priority);
                super.run();
            }
        }
    }

    private static class CallbackRunnable implements Runnable {
        private Callable callable;
        private z.a_2 callback;
        private Handler handler;

        CallbackRunnable(Handler handler, Callable callable, z.a_2 callback) {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            Object result = null;
            try {
                // An exception from the callable is swallowed, leaving result null; the callback
                // is still posted and receives null.
                result = this.callable.call();
            } catch (Exception e) {
            }
            final z.a_2 callback = this.callback;
            final Object value = result;
            // The callback runs on the handler's thread, not on the executor's worker.
            handler.post(new Runnable() { 
                @Override
                public void run() {
                    callback.a(value);
                }
            });
        }
    }

    static void executeOnHandler(Executor executor, Callable callable, z.a_2 callback) {
        Handler handler = y.b_2.a();
        executor.execute(new CallbackRunnable(handler, callable, callback));
    }

    static Object executeWithTimeout(ExecutorService service, Callable callable, int timeoutMs) throws InterruptedException {
        try {
            Future future = service.submit(callable);
            try {
                return future.get((long) timeoutMs, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } catch (InterruptedException e) {
                throw e;
            } catch (TimeoutException e) {
                // A timeout is reported as InterruptedException, so callers handle one checked
                // type for both interruption and timeout; an ExecutionException arrives wrapped in
                // a RuntimeException instead.
                throw new InterruptedException("timeout");
            }
        } catch (Throwable t) {
            // rethrowUnchecked always throws, so this return never completes; Java requires the
            // catch to yield a value.
            return ExecutorHelper.rethrowUnchecked(t);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
