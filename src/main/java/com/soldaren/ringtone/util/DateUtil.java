/*
 * Compares two dates by calendar year, month and day of month in the default time zone, and
 * returns false if either is null. Example: 23:59 and 00:01 the next day count as different days,
 * though they are two minutes apart.
 */
package com.soldaren.ringtone.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date2);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date1);
            boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
            boolean sameMonth = cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
            boolean sameDay = cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
            return sameYear && sameMonth && sameDay;
        } else {
            return false;
        }
    }

}
