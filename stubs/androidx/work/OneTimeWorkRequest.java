// Replacement for androidx.work.OneTimeWorkRequest: work that runs once.
package androidx.work;

/**
 * A one-time request, built with a repeat interval of zero.
 */
public final class OneTimeWorkRequest extends WorkRequest
{
    OneTimeWorkRequest(Builder builder)
    {
        super(builder);
    }

    public static final class Builder extends WorkRequest.Builder<Builder, OneTimeWorkRequest>
    {
        public Builder(Class<? extends Worker> workerClass)
        {
            super(workerClass, 0);
        }

        @Override
        public OneTimeWorkRequest build()
        {
            return new OneTimeWorkRequest(this);
        }
    }
}
