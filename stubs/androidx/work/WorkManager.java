// Replacement for androidx.work.WorkManager: it runs enqueued work on the main looper after its
// initial delay, and periodic work again each period, until it is cancelled by tag.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class WorkManager
{
    private static WorkManager sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Work> pending = new ArrayList<>();

    private final class Work implements Runnable
    {
        final WorkRequest request;

        Work(WorkRequest request)
        {
            this.request = request;
        }

        @Override
        public void run()
        {
            synchronized (WorkManager.this)
            {
                // Any positive period repeats here, whereas WorkManager's periodic requests
                // enforce a 15-minute minimum interval.
                if (this.request.periodMillis > 0)
                    WorkManager.this.handler.postDelayed(this, this.request.periodMillis);
                else
                    WorkManager.this.pending.remove(this);
            }

            try
            {
                this.request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(WorkManager.this.context, new WorkerParameters(this.request.inputData))
                        .doWork();
            }
            catch (ReflectiveOperationException ex)
            {
                Log.e("WorkManager", "cannot run " + this.request.workerClass.getName(), ex);
            }
        }
    }

    private WorkManager(Context context)
    {
        this.context = context;
    }

    /**
     * Sets up the instance that getInstance returns; the app's start calls it once.
     */
    public static synchronized void initialize(Context context)
    {
        sInstance = new WorkManager(context.getApplicationContext());
    }

    public static synchronized WorkManager getInstance()
    {
        if (sInstance == null)
            throw new IllegalStateException("WorkManager is not initialized");
        return sInstance;
    }

    public synchronized void enqueue(WorkRequest request)
    {
        Work work = new Work(request);
        this.pending.add(work);
        // This stub runs work on the main looper, whereas WorkManager runs a Worker's doWork on a
        // background executor.
        this.handler.postDelayed(work, request.initialDelayMillis);
    }

    public synchronized void cancelAllWorkByTag(String tag)
    {
        for (Work work : new ArrayList<>(this.pending))
        {
            if (work.request.tags.contains(tag))
            {
                this.handler.removeCallbacks(work);
                this.pending.remove(work);
            }
        }
    }
}
