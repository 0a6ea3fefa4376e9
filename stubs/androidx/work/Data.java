// Replacement for androidx.work.Data: the key-value input of a work request.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data
{
    private final Map<String, Object> values;

    Data(Map<String, Object> values)
    {
        this.values = values;
    }

    public int getInt(String key, int defaultValue)
    {
        Object value = this.values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public String getString(String key)
    {
        Object value = this.values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public static final class Builder
    {
        private final Map<String, Object> values = new HashMap<>();

        public Builder putInt(String key, int value)
        {
            this.values.put(key, value);
            return this;
        }

        public Builder putString(String key, String value)
        {
            this.values.put(key, value);
            return this;
        }

        /**
         * This stub builds without a size check, whereas WorkManager's Data.Builder.build throws
         * IllegalStateException when the serialized data exceeds its 10 KB limit.
         */
        public Data build()
        {
            return new Data(new HashMap<>(this.values));
        }
    }
}
