/*
 * Checks that DateUtils.parse accepts both stored date forms, the second through a round trip of
 * format.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilsTest {

    @Test
    public void parsesBothStoredDateForms() {
        // The '/' form (day/month/year, UTC) and the form that format writes.
        assertEquals(new Date(1577934245000L), DateUtils.INSTANCE.parse("02/01/2020 03:04:05 UTC"));
        Date date = new Date(1700000000000L);
        // 1700000000000 has no milliseconds part, so the round trip holds even if format keeps
        // only whole seconds.
        assertEquals(date, DateUtils.INSTANCE.parse(DateUtils.INSTANCE.format(date)));
    }
}
