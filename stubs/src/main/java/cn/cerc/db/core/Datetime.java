package cn.cerc.db.core;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Stand-in for the framework's Datetime: an immutable date-time value (java.time inside). An empty
 * value (from null or "") prints as "" and sorts first. toString gives "yyyy-MM-dd HH:mm:ss".
 */
public class Datetime implements Comparable<Datetime> {

    public enum DateType {
        Year, Month, Day, Hour, Minute, Second
    }

    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** null when empty */
    protected final LocalDateTime value;

    /** The current date and time (to the second). */
    public Datetime() {
        this(LocalDateTime.now().withNano(0));
    }

    public Datetime(LocalDateTime value) {
        this.value = value == null ? null : value.withNano(0);
    }

    public Datetime(Date date) {
        this(date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()));
    }

    /** Milliseconds since the epoch. */
    public Datetime(long timestamp) {
        this(LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault()));
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy-MM-ddTHH:mm:ss", "yyyy/MM/dd ...", "yyyyMM",
     * "yyyyMMdd", "yyyy-MM", "yyyyMMddHHmmss"; fractions of a second are dropped. Blank gives empty.
     */
    public Datetime(String text) {
        this(parse(text));
    }

    public static LocalDateTime parse(String text) {
        if (text == null)
            return null;
        String s = text.trim();
        if (s.isEmpty())
            return null;
        s = s.replace('/', '-').replace('T', ' ');
        int dot = s.indexOf('.');
        if (dot > 0 && s.indexOf(':') > 0)
            s = s.substring(0, dot);
        try {
            if (s.matches("\\d{6}"))
                return LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4)), 1)
                        .atStartOfDay();
            if (s.matches("\\d{8}"))
                return LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay();
            if (s.matches("\\d{14}"))
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            if (s.matches("\\d{4}-\\d{1,2}"))
                return LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(5)), 1)
                        .atStartOfDay();
            if (s.matches("\\d{1,2}:\\d{1,2}(:\\d{1,2})?"))
                return LocalDate.now().atTime(LocalTime.parse(pad(s.split(":"), ":")));
            String[] parts = s.split("\\s+");
            String[] d = parts[0].split("-");
            if (d.length != 3)
                throw new IllegalArgumentException("not a date: " + text);
            LocalDate date = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            if (parts.length == 1)
                return date.atStartOfDay();
            String[] t = parts[1].split(":");
            int h = Integer.parseInt(t[0]);
            int m = t.length > 1 ? Integer.parseInt(t[1]) : 0;
            int sec = t.length > 2 ? Integer.parseInt(t[2]) : 0;
            return date.atTime(h, m, sec);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    private static String pad(String[] items, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String v = i < items.length ? items[i] : "0";
            if (v.length() < 2)
                v = "0" + v;
            if (i > 0)
                sb.append(sep);
            sb.append(v);
        }
        return sb.toString();
    }

    /** Builds a value of the same kind (FastDate stays FastDate). */
    protected Datetime create(LocalDateTime value) {
        return new Datetime(value);
    }

    public boolean isEmpty() {
        return value == null;
    }

    public LocalDateTime asLocalDateTime() {
        return value;
    }

    public LocalDate asLocalDate() {
        return value == null ? null : value.toLocalDate();
    }

    /** Milliseconds since the epoch (0 when empty). */
    public long getTimestamp() {
        return value == null ? 0 : value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public Datetime inc(DateType type, int offset) {
        if (value == null)
            return this;
        return create(switch (type) {
            case Year -> value.plusYears(offset);
            case Month -> value.plusMonths(offset);
            case Day -> value.plusDays(offset);
            case Hour -> value.plusHours(offset);
            case Minute -> value.plusMinutes(offset);
            case Second -> value.plusSeconds(offset);
        });
    }

    /** Clears the given unit and every smaller one: cut(Month) gives Jan 1st, cut(Day) the month's first day. */
    public Datetime cut(DateType type) {
        if (value == null)
            return this;
        LocalDateTime v = switch (type) {
            case Year -> LocalDateTime.of(1, 1, 1, 0, 0);
            case Month -> LocalDateTime.of(value.getYear(), 1, 1, 0, 0);
            case Day -> value.toLocalDate().withDayOfMonth(1).atStartOfDay();
            case Hour -> value.toLocalDate().atStartOfDay();
            case Minute -> value.truncatedTo(ChronoUnit.HOURS);
            case Second -> value.truncatedTo(ChronoUnit.MINUTES);
        };
        return create(v);
    }

    /** this - other, counted in the given unit (Year/Month/Day count calendar steps of the dates). */
    public long subtract(DateType type, Datetime other) {
        if (value == null || other == null || other.value == null)
            return 0;
        return switch (type) {
            case Year -> value.getYear() - other.value.getYear();
            case Month -> (value.getYear() * 12L + value.getMonthValue())
                    - (other.value.getYear() * 12L + other.value.getMonthValue());
            case Day -> ChronoUnit.DAYS.between(other.value.toLocalDate(), value.toLocalDate());
            case Hour -> ChronoUnit.HOURS.between(other.value, value);
            case Minute -> ChronoUnit.MINUTES.between(other.value, value);
            case Second -> ChronoUnit.SECONDS.between(other.value, value);
        };
    }

    public Datetime toDayStart() {
        return value == null ? this : create(value.toLocalDate().atStartOfDay());
    }

    public Datetime toDayEnd() {
        return value == null ? this : create(value.toLocalDate().atTime(23, 59, 59));
    }

    /** First day of the month, 00:00:00. */
    public Datetime toMonthBof() {
        return value == null ? this : create(value.toLocalDate().withDayOfMonth(1).atStartOfDay());
    }

    /** Last day of the month, 23:59:59 (FastDate: the last day). */
    public Datetime toMonthEof() {
        if (value == null)
            return this;
        LocalDate last = YearMonth.from(value).atEndOfMonth();
        return create(last.atTime(23, 59, 59));
    }

    public FastDate toFastDate() {
        return new FastDate(value);
    }

    public Datetime toDatetime() {
        return new Datetime(value);
    }

    public String format(String pattern) {
        return value == null ? "" : value.format(DateTimeFormatter.ofPattern(pattern));
    }

    /** "yyyy-MM-dd" */
    public String getDate() {
        return format("yyyy-MM-dd");
    }

    /** "HH:mm:ss" */
    public String getTime() {
        return format("HH:mm:ss");
    }

    /** "yyyyMM" */
    public String getYearMonth() {
        return format("yyyyMM");
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getFull() {
        return value == null ? "" : value.format(FULL);
    }

    public int getYear() {
        return value == null ? 0 : value.getYear();
    }

    public int getMonth() {
        return value == null ? 0 : value.getMonthValue();
    }

    public int getDay() {
        return value == null ? 0 : value.getDayOfMonth();
    }

    public int getHour() {
        return value == null ? 0 : value.getHour();
    }

    public int getMinute() {
        return value == null ? 0 : value.getMinute();
    }

    public int getSecond() {
        return value == null ? 0 : value.getSecond();
    }

    /** One part of the value: get(Day) = day of month, get(Month) = 1..12, ... */
    public int get(DateType type) {
        return switch (type) {
            case Year -> getYear();
            case Month -> getMonth();
            case Day -> getDay();
            case Hour -> getHour();
            case Minute -> getMinute();
            case Second -> getSecond();
        };
    }

    public boolean before(Datetime other) {
        return compareTo(other) < 0;
    }

    public boolean after(Datetime other) {
        return compareTo(other) > 0;
    }

    @Override
    public int compareTo(Datetime other) {
        LocalDateTime o = other == null ? null : other.value;
        if (value == null)
            return o == null ? 0 : -1;
        if (o == null)
            return 1;
        return value.compareTo(o);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Datetime other && compareTo(other) == 0;
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return getFull();
    }
}
