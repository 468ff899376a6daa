/*
 * Supplies the HH:mm:ss pattern so DateTimeConverter reads and writes 24-hour clock times.
 */
package co.quarevio.imc.client.converters;

public class TimeConverter extends DateTimeConverter {

    public static final String TIME_FORMAT = "HH:mm:ss";

    @Override
    String getFormat() {
        return TIME_FORMAT;
    }

}
