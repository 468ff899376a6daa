/*
 * Supplies the yyyy-MM-dd pattern so DateTimeConverter reads and writes calendar dates.
 */
package co.quarevio.imc.client.converters;

public class DateConverter extends DateTimeConverter {

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    @Override
    String getFormat() {
        return DATE_FORMAT;
    }

}
