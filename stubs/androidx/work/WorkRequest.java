// Replacement for androidx.work.WorkRequest: which Worker to run, when, with what input and tags.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class WorkRequest
{
    final Class<? extends Worker> workerClass;
    final long initialDelayMillis;
    final long periodMillis;
    final Data inputData;
    final Set<String> tags;

    WorkRequest(Builder<?, ?> builder)
    {
        this.workerClass = builder.workerClass;
        this.initialDelayMillis = builder.initialDelayMillis;
        this.periodMillis = builder.periodMillis;
        this.inputData = builder.inputData;
        this.tags = builder.tags;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, W>, W extends WorkRequest>
    {
        final Class<? extends Worker> workerClass;
        final long periodMillis;
        long initialDelayMillis;
        Data inputData = new Data.Builder().build();
        final Set<String> tags = new HashSet<>();

        /**
         * This stub's builder starts with an empty tag set, unlike the library's, which also tags
         * each request with its worker class name.
         */
        Builder(Class<? extends Worker> workerClass, long periodMillis)
        {
            this.workerClass = workerClass;
            this.periodMillis = periodMillis;
        }

        public B setInitialDelay(long duration, TimeUnit timeUnit)
        {
            this.initialDelayMillis = timeUnit.toMillis(duration);
            return (B) this;
        }

        public B setInputData(Data inputData)
        {
            this.inputData = inputData;
            return (B) this;
        }

        public B addTag(String tag)
        {
            this.tags.add(tag);
            return (B) this;
        }

        public abstract W build();
    }
}
