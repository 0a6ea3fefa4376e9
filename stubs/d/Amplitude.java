// Stand-in for the analytics client's entry point: it hands out one default client that keeps
// what it is given.
package d;

public class Amplitude
{
    private static final AmplitudeClient sInstance = new AmplitudeClient();

    public static AmplitudeClient getInstance()
    {
        return sInstance;
    }
}
