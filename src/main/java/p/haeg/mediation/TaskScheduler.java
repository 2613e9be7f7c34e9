/*
 * schedule either queues a task in waiting or submits run(task) to the TaskExecutor, and start
 * sets started and resubmits the queue. run makes one attempt, notifies the listener, and
 * resubmits itself with a delay while attempts remain. The waiting list and the started flag are
 * shared and only touched under this object's lock.
 */
package p.haeg.mediation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sends the PendingTasks. Tasks that need auth wait until start(), which the SDK calls once its
 * config and block list are loaded; the others go at once.
 */
public class TaskScheduler {

    /**
     * Runs of one task when its requests fail without an answer or with a server error.
     */
    public static final int MAX_ATTEMPTS = 3;

    private static final TaskScheduler instance = new TaskScheduler();

    private final List<PendingTask<?>> waiting = new ArrayList<>();
    private boolean started;

    public static TaskScheduler getInstance() {
        return instance;
    }

    /**
     * Sends the task on the thread pool, or keeps it until start() when it needs auth.
     */
    public <T> void schedule(PendingTask<T> task) {
        // Only the check and the add are locked, and submitting happens outside, so a slow
        // executor never holds this lock.
        synchronized (this) {
            if (!started && task.requiresAuth()) {
                waiting.add(task);
                return;
            }
        }
        TaskExecutor.getInstance().execute(new SafeCallable(() -> run(task)));
    }

    /**
     * Sends the tasks kept so far; later tasks go at once.
     */
    public void start() {
        List<PendingTask<?>> kept;
        synchronized (this) {
            started = true;
            // The queue is copied and cleared under the lock, then resubmitted outside it. Since
            // started is now true, each task goes straight to the executor.
            kept = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (PendingTask<?> task : kept) {
            schedule(task);
        }
    }

    /**
     * Sends the task's request on the calling thread and tells its listener the outcome before
     * returning. A run without an answer, or with a server error, is sent again later when the
     * task allows it.
     */
    public <T> void run(PendingTask<T> task) {
        task.answered = false;
        // attempts counts runs, including this one, and is raised before the request is made.
        task.attempts++;
        HttpRequest<T> request = task.createRequest();
        HttpResponse<T> response = null;
        try {
            response = new HttpRequestTask<>(request, task.getResponseClass()).call();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        task.answered = true;
        if (response != null) {
            response.url = request.getUrl();
            response.notifyListener();
        } else if (request.getListener() != null) {
            request.getListener().onFailure(request.getUrl(), 0, "No response");
        }
        // Trace: the first run has attempts=1 and is retried with a delay of 1 second; the second
        // has attempts=2 and a delay of 2. The third has attempts=3, which is not below
        // MAX_ATTEMPTS, so it is the last. Retries go to TaskExecutor directly, not through
        // schedule.
        if ((response == null || response.shouldRetry()) && task.allowsRetry() && task.attempts < MAX_ATTEMPTS) {
            TaskExecutor.getInstance().schedule(new SafeCallable(() -> run(task)), null, task.attempts, TimeUnit.SECONDS, ThreadType.BACKGROUND);
        }
    }
}
