// Replacement for androidx.work.Worker: the work that WorkManager creates and runs.
package androidx.work;

import android.content.Context;

public abstract class Worker
{
    private final Context context;
    private final WorkerParameters params;

    public Worker(Context context, WorkerParameters params)
    {
        this.context = context;
        this.params = params;
    }

    public final Context getApplicationContext()
    {
        return this.context.getApplicationContext();
    }

    public final Data getInputData()
    {
        return this.params.inputData;
    }

    public abstract Result doWork();

    /**
     * This stub's Result offers only success, unlike the library's, which also has failure and
     * retry.
     */
    public static final class Result
    {
        private Result() {}

        public static Result success()
        {
            return new Result();
        }
    }
}
