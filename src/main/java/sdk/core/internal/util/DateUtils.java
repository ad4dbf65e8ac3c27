/*
 * Date helpers: calcAge works in the default time zone, and formatDate uses a fixed pattern with
 * the US locale.
 */
package sdk.core.internal.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Whole years from the date to today; negative for a date after today.
     */
    public static int calcAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int birthMonth = birth.get(Calendar.MONTH);
        // Subtracts one when this year's birthday hasn't come yet. For example, a year difference
        // of 24 in the birth month, with today's day 14 below the birth day 15, gives 23; on day
        // 15 it gives 24.
        if (nowMonth < birthMonth || (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public static String formatDate(Date date) {
        // A new formatter is created on each call, so no SimpleDateFormat (which is not
        // thread-safe) is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
