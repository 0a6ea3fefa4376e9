// Stand-in for the analytics client's user property operations: it keeps the increments it is given.
package d;

import java.util.LinkedHashMap;
import java.util.Map;

public class Identify
{
    public final Map<String, Integer> increments = new LinkedHashMap<>();

    public Identify add(String property, int value)
    {
        this.increments.put(property, value);
        return this;
    }
}
