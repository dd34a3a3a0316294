/*
 * Runs a callable on a given executor and completes the task with its value, or with null when it
 * throws. continueWith chains a second task whose work waits until this one completes and is then
 * passed to the chosen executor. Completion and queued continuations share the task's monitor: a
 * continuation added before completion is queued and run by complete, and one added after runs at
 * once.
 */
package com.norvarel.qu.open.single.task;

import android.os.Handler;
import android.os.Looper;

import com.norvarel.framework.core.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The result of work run on an executor; continuations run on their own executor once it is done.
 * Work that throws finishes with a null result.
 */
public class Task<T> {

    /**
     * Posts each command to the main looper, so it runs later on the UI thread even when called
     * from that thread.
     */
    public static final Executor UI_THREAD_EXECUTOR = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static final Executor BACKGROUND_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            ThreadPool.getInstance().execute(command);
        }
    };

    /**
     * Guarded by this task's monitor together with completed and result.
     */
    private final List<Runnable> continuations = new ArrayList<>();
    private boolean completed;
    private T result;

    public static <T> Task<T> call(final Callable<T> callable, Executor executor) {
        final Task<T> task = new Task<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T value = null;
                try {
                    // Exceptions are dropped and the task still completes with null, so its
                    // continuations always run.
                    value = callable.call();
                } catch (Exception ignored) {
                }
                task.complete(value);
            }
        });
        return task;
    }

    public <R> Task<R> continueWith(final Continuation<T, R> continuation, Executor executor) {
        return call(new Callable<R>() {
            @Override
            public R call() throws Exception {
                return continuation.then(Task.this);
            }
        }, new Executor() {
            @Override
            public void execute(final Runnable command) {
                whenDone(command, executor);
            }
        });
    }

    public synchronized T getResult() {
        return result;
    }

    private void whenDone(final Runnable command, final Executor executor) {
        Runnable next = new Runnable() {
            @Override
            public void run() {
                executor.execute(command);
            }
        };
        synchronized (this) {
            if (!completed) {
                continuations.add(next);
                return;
            }
        }
        next.run();
    }

    private void complete(T value) {
        List<Runnable> next;
        synchronized (this) {
            result = value;
            completed = true;
            // Copied and cleared inside the lock, then run outside it, so continuations never
            // execute while holding this task's monitor.
            next = new ArrayList<>(continuations);
            continuations.clear();
        }
        for (Runnable runnable : next) {
            runnable.run();
        }
    }
}
