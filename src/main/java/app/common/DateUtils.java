/*
 * Formats and parses dates through one shared instance holding preset formatters: a GMT pattern
 * for stored strings, a day-first UTC pattern as a second input shape, and locale-derived time and
 * date patterns for display. The instance initializer builds all of them once, so the display
 * patterns follow the default locale at class load. formatSmart reuses the two Calendar fields on
 * each call rather than creating new ones.
 */
package app.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static final DateUtils INSTANCE = new DateUtils();

    public SimpleDateFormat gmtFormat;
    public SimpleDateFormat utcFormat;
    public DateFormat dateTimeFormat;

    public Calendar now;
    public Calendar otherDate;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat dateFormat;


    {
        utcFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss z", Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

        timeFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "HHmm"), Locale.getDefault());
        dateFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMdd"), Locale.getDefault());
        now = GregorianCalendar.getInstance();
        otherDate = GregorianCalendar.getInstance();
    }

    public String format(Date date) {
        return gmtFormat.format(date);
    }

    /**
     * Shows only the time when the date has the same era, year, month and week-of-month as now;
     * any other date, earlier or later, gets the locale's year-month-day pattern.
     */
    public String formatSmart(Date date) {

        now.setTime(new Date());
        otherDate.setTime(date);
        if (now.get(Calendar.ERA) == otherDate.get(Calendar.ERA)
                && now.get(Calendar.YEAR) == otherDate.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == otherDate.get(Calendar.MONTH)
                && now.get(Calendar.WEEK_OF_MONTH) == otherDate.get(Calendar.WEEK_OF_MONTH)) {
            return INSTANCE.timeFormat.format(date);
        }
        // todo handle the current year
        return dateFormat.format(date);
    }

    public Date parse(String text) {
        try {
            // Text whose third character is a slash takes the day-first UTC pattern; everything
            // else goes to the GMT pattern, including output of format, whose third character is a
            // digit of the year.
            if (text.length() > 3
                    && text.charAt(2) == '/') {
                // something like 08/02/2090 ...
                return utcFormat.parse(text);
            } else {
                return gmtFormat.parse(text);
            }
        } catch (ParseException e) {
            Logger2.logException("DateUtils", "Could not parse date", e);
            return null;
        }
    }
}
