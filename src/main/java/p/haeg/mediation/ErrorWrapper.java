/*
 * Builds an Error that reports the application as unresponsive and carries captured thread stacks
 * as its cause chain. Each captured thread becomes a SnapshotThrowable whose stack trace is that
 * thread's stack, not the point where the throwable was created. The Error itself has an empty
 * trace, so only the snapshots show. forMainThread captures the main thread alone, and
 * captureThreadsByName also adds threads whose names start with a prefix.
 */
package p.haeg.mediation;

import android.os.Looper;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class ErrorWrapper extends Error {

    private static final long serialVersionUID = 1L;
    public final long timeoutMs;

    public ErrorWrapper(ThreadSnapshot.SnapshotThrowable rootException, long timeoutMs) {
        super("Application Not Responding for at least " + timeoutMs + " ms.", rootException);
        this.timeoutMs = timeoutMs;
    }

    public static String describeThread(Thread thread) {
       return thread.getName() + " (state = " + thread.getState() + ")";
    }

    public static ErrorWrapper forMainThread(long timeoutMs) {
        Thread mainThread = Looper.getMainLooper().getThread();
        StackTraceElement[] stackTrace = mainThread.getStackTrace();
        ThreadSnapshot snapshot = new ThreadSnapshot(describeThread(mainThread), stackTrace);
        // SnapshotThrowable is an inner class, so it has to be created through a ThreadSnapshot
        // instance.
        ThreadSnapshot.SnapshotThrowable snapshotThrowable = snapshot.new SnapshotThrowable(null);
        return new ErrorWrapper(snapshotThrowable, timeoutMs);
    }

    public static ErrorWrapper captureThreadsByName(long timeoutMs, String targetThreadName, boolean includeEmpty) {
        Thread mainThread = Looper.getMainLooper().getThread();
        // Sorts the main thread last and all other threads by descending name. Two other threads
        // with the same name compare as equal, so only one entry is kept for that name.
        TreeMap<Thread, StackTraceElement[]> threadMap = new TreeMap<>((t1, t2) -> {
            if (t1 == t2) {
                return 0;
            }
            // unless they're the same, always put main thread last
            if (t1 == mainThread) {
                return 1;
            }
            if (t2 == mainThread) {
                return -1;
            }
            return t2.getName().compareTo(t1.getName());
        });
        for(Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // *always* capture stack-trace for main thread
            if(e.getKey() == mainThread) {
                threadMap.put(e.getKey(), e.getValue());
                continue;
            }
            // Keeps threads whose names start with the prefix, and skips threads with no frames
            // unless includeEmpty is true.
            if(e.getKey().getName().startsWith(targetThreadName) && (includeEmpty || e.getValue().length > 0)) {
                threadMap.put(e.getKey(), e.getValue());
            }
        }
        // make sure main-thread is always present
        if(!threadMap.containsKey(mainThread)) {
            // Covers the case where getAllStackTraces did not include the main thread.
            threadMap.put(mainThread, mainThread.getStackTrace());
        }

        ThreadSnapshot.SnapshotThrowable snapshotThrowable = null;
        // Each snapshot wraps the previous one as its cause. With threads "A" and "B", the
        // iteration order is B, A, main, so the outermost cause is main, then A, then B.
        for(Map.Entry<Thread, StackTraceElement[]> entry : threadMap.entrySet()) {
            ThreadSnapshot snapshot = new ThreadSnapshot(describeThread(entry.getKey()), entry.getValue());
            snapshotThrowable = snapshot.new SnapshotThrowable(snapshotThrowable);
        }
        return new ErrorWrapper(snapshotThrowable, timeoutMs);
    }

    /**
     * Name and stack trace of a single thread.
     */
    public static class ThreadSnapshot implements Serializable {

        public final String threadName;
        public final StackTraceElement[] stackTrace;

        public ThreadSnapshot(String threadName, StackTraceElement[] stackTrace) {
            this.threadName = threadName;
            this.stackTrace = stackTrace;
        }

        public class SnapshotThrowable extends Throwable {

            public SnapshotThrowable(SnapshotThrowable cause) {
                super(ThreadSnapshot.this.threadName, cause);
            }

            @Override
            public Throwable fillInStackTrace() {
                // Throwable's constructor calls this method, so the captured thread stack replaces
                // the creation-site trace.
                setStackTrace(ThreadSnapshot.this.stackTrace);
                return this;
            }
        }
    }

    @Override
    public Throwable fillInStackTrace() {
        // An empty trace keeps this Error's own creation site out of reports.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

}
