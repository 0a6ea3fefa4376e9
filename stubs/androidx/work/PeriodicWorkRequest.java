// Replacement for androidx.work.PeriodicWorkRequest: work that runs again each period. The flex
// window is accepted and not used.
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest extends WorkRequest
{
    PeriodicWorkRequest(Builder builder)
    {
        super(builder);
    }

    public static final class Builder extends WorkRequest.Builder<Builder, PeriodicWorkRequest>
    {
        public Builder(Class<? extends Worker> workerClass, long repeatInterval, TimeUnit repeatIntervalTimeUnit,
                       long flexInterval, TimeUnit flexIntervalTimeUnit)
        {
            super(workerClass, repeatIntervalTimeUnit.toMillis(repeatInterval));
        }

        @Override
        public PeriodicWorkRequest build()
        {
            return new PeriodicWorkRequest(this);
        }
    }
}
