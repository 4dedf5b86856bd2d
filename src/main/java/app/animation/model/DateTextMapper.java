/*
 * Function object that formats a Date as relative text with the same DateLabels call as
 * DateLabelMapper; INSTANCE is a shared reusable instance.
 */
package app.animation.model;

import app.idea.list.DateLabels;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Date;

public final class DateTextMapper extends Lambda<String> implements Function1<Date, String> {
    public static final DateTextMapper INSTANCE = new DateTextMapper();

    public DateTextMapper() { super(1); }

    @Override
    public String invoke(Date date) {
        return DateLabels.Companion.formatRelative(date);
    }
}
