/*
 * Holds an instant with its offset, parsed from ISO date or date-time text, and formats it with a
 * DateTimeFormatter pattern.
 */
package BrateVia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** A date-time value read from ISO text ("2024-01-02", "2024-01-02 10:00:00", "2024-01-02T10:00:00+02:00"); UTC when no offset is given. */
public class DateValue
{
    private final OffsetDateTime value;

    private DateValue(OffsetDateTime value)
    {
        this.value = value;
    }

    public static DateValue parse(String text) throws ServiceException
    {
        String s = text.trim();
        // A space at index 10 between date and time is turned into the ISO 'T', so "2024-01-02
        // 10:00:00" parses as "2024-01-02T10:00:00".
        if (s.length() > 10 && s.charAt(10) == ' ')
            s = s.substring(0, 10) + "T" + s.substring(11);
        try
        {
            if (s.length() <= 10)
                return new DateValue(LocalDate.parse(s).atStartOfDay().atOffset(ZoneOffset.UTC));
            // Only a sign after index 10 marks an offset, since the date's own dashes sit at 4 and
            // 7; text with neither gets UTC.
            if (s.endsWith("Z") || s.lastIndexOf('+') > 10 || s.lastIndexOf('-') > 10)
                return new DateValue(OffsetDateTime.parse(s));
            return new DateValue(LocalDateTime.parse(s).atOffset(ZoneOffset.UTC));
        }
        catch (RuntimeException e)
        {
            throw new ServiceException("odata", "Invalid date-time value: " + text);
        }
    }

    public String format(String pattern)
    {
        return DateTimeFormatter.ofPattern(pattern).format(value);
    }
}
