package co.quarevio.imc.utilities;

/**
 * The time between two instants, in whole hours.
 */
public class Timespan {

    private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;

    public final long hours;

    private Timespan(long millis) {
        hours = millis / MILLIS_PER_HOUR;
    }

    public static Timespan getDiff(long from, long to) {
        return new Timespan(to - from);
    }
}
