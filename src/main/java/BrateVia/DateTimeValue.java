package BrateVia;

/** A date-time value: an instant, shown in UTC. */
public class DateTimeValue {
    private java.time.OffsetDateTime value;

    private DateTimeValue(java.time.OffsetDateTime value) {
        // Every value is held at offset UTC, so format and toString always print UTC. The instant
        // itself is unchanged.
        this.value = value.withOffsetSameInstant(java.time.ZoneOffset.UTC);
    }

    public static DateTimeValue now() {
        // Nanoseconds are dropped, so now() is a whole epoch second.
        return new DateTimeValue(java.time.OffsetDateTime.now().withNano(0));
    }

    /** From epoch seconds (else milliseconds). */
    public static DateTimeValue fromEpoch(long time, boolean seconds) {
        // Seconds are scaled to milliseconds: 90 seconds becomes 90000.
        return new DateTimeValue(java.time.Instant.ofEpochMilli(seconds ? time * 1000 : time).atOffset(java.time.ZoneOffset.UTC));
    }

    /** Epoch seconds, or an ISO date or date-time (offset +HH:MM, +HHMM or Z; UTC when none). */
    public static DateTimeValue parse(String text) throws AdsConfigException {
        String s = text == null ? "" : text.trim();
        try {
            // Text made only of digits, with an optional minus sign, is always read as epoch
            // seconds: "12345" is 12345 seconds.
            if (s.matches("-?\\d+")) return fromEpoch(Long.parseLong(s), true);
            // Text of ten characters or fewer must be a plain ISO date (yyyy-MM-dd), which is
            // taken as midnight UTC.
            if (s.length() <= 10) return new DateTimeValue(java.time.LocalDate.parse(s).atStartOfDay().atOffset(java.time.ZoneOffset.UTC));
            // A space before the time is read as T, and an offset written like +0530 becomes
            // +05:30 so ISO_DATE_TIME can read it.
            s = s.replace(' ', 'T').replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
            // An offset is tried first. Text without one becomes a LocalDateTime and is read as
            // UTC.
            java.time.temporal.TemporalAccessor t = java.time.format.DateTimeFormatter.ISO_DATE_TIME.parseBest(s,
                    java.time.OffsetDateTime::from, java.time.LocalDateTime::from);
            return new DateTimeValue(t instanceof java.time.OffsetDateTime ? (java.time.OffsetDateTime) t
                    : ((java.time.LocalDateTime) t).atOffset(java.time.ZoneOffset.UTC));
        } catch (RuntimeException e) {
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "Invalid date-time value: {0}", text);
        }
    }

    public static DateTimeValue parse(String text, boolean strict, boolean utc) throws AdsConfigException {
        return parse(text);
    }

    public static DateTimeValue parseDate(String text, boolean strict, boolean utc) throws AdsConfigException {
        return parse(text);
    }

    /** Epoch seconds, as the Graph API takes times. */
    public long getTime() {
        return value.toEpochSecond();
    }

    /**
     * Changes this value in place, counting calendar days at UTC.
     */
    public void addDays(int days) {
        value = value.plusDays(days);
    }

    /** A date or date-time in the pattern (UTC). */
    public static DateTimeValue parse(String text, String pattern) throws AdsConfigException {
        try {
            java.time.temporal.TemporalAccessor t = java.time.format.DateTimeFormatter.ofPattern(pattern).parse(text);
            // When the pattern has no hour, the time is midnight UTC.
            return new DateTimeValue(t.isSupported(java.time.temporal.ChronoField.HOUR_OF_DAY) ? java.time.LocalDateTime.from(t).atOffset(java.time.ZoneOffset.UTC)
                    : java.time.LocalDate.from(t).atStartOfDay().atOffset(java.time.ZoneOffset.UTC));
        } catch (RuntimeException e) {
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "Invalid date-time value: {0}", text);
        }
    }

    public long getEpochSeconds() {
        return value.toEpochSecond();
    }

    public long toUnixTime() {
        return value.toEpochSecond();
    }

    /** The value in the pattern; zzz is the offset (+00:00). */
    public String format(String pattern) {
        // zzz is rewritten to XXX, which prints Z for the UTC offset.
        return java.time.format.DateTimeFormatter.ofPattern(pattern.replace("zzz", "XXX")).format(value.atZoneSameInstant(java.time.ZoneOffset.UTC));
    }

    @Override
    public String toString() {
        // Always ends in Z, since every value is held at UTC.
        return format("yyyy-MM-dd'T'HH:mm:ssXXX");
    }
}
