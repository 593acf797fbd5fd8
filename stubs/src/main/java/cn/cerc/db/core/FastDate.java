package cn.cerc.db.core;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

/** Stand-in for the framework's FastDate: a Datetime holding only a date; toString gives "yyyy-MM-dd". */
public class FastDate extends Datetime {

    /** Today. */
    public FastDate() {
        super(LocalDate.now().atStartOfDay());
    }

    public FastDate(String text) {
        this(parse(text));
    }

    public FastDate(Date date) {
        this(new Datetime(date).asLocalDateTime());
    }

    public FastDate(long timestamp) {
        this(new Datetime(timestamp).asLocalDateTime());
    }

    public FastDate(LocalDate date) {
        super(date == null ? null : date.atStartOfDay());
    }

    public FastDate(LocalDateTime value) {
        super(value == null ? null : value.toLocalDate().atStartOfDay());
    }

    @Override
    protected Datetime create(LocalDateTime value) {
        return new FastDate(value);
    }

    @Override
    public FastDate inc(DateType type, int offset) {
        return (FastDate) super.inc(type, offset);
    }

    @Override
    public FastDate cut(DateType type) {
        return (FastDate) super.cut(type);
    }

    @Override
    public FastDate toMonthBof() {
        return (FastDate) super.toMonthBof();
    }

    @Override
    public FastDate toMonthEof() {
        return (FastDate) super.toMonthEof();
    }

    @Override
    public FastDate toFastDate() {
        return this;
    }

    @Override
    public String toString() {
        return getDate();
    }
}
