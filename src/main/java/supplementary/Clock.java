/*
 * Gives the current local date and time as text in the pattern yyyy-MM-dd HH:mm:ss.
 */
package supplementary;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Clock {

    public static String get_proper_date_and_time_default_format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
