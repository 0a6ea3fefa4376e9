// Replacement for androidx.work.WorkerParameters: what a Worker is started with.
package androidx.work;

public final class WorkerParameters
{
    final Data inputData;

    WorkerParameters(Data inputData)
    {
        this.inputData = inputData;
    }
}
