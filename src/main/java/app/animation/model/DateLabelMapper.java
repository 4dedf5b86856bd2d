/*
 * Function object that formats a Date as a relative label through DateLabels; the shared INSTANCE
 * can be reused wherever a one-argument function is expected.
 */
package app.animation.model;

import app.idea.list.DateLabels;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Date;

public final class DateLabelMapper extends Lambda<String> implements Function1<Date, String> {
    public static final DateLabelMapper INSTANCE = new DateLabelMapper();

    public DateLabelMapper() { super(1); }

    @Override
    public String invoke(Date date) {
        return DateLabels.Companion.formatRelative(date);
    }
}
