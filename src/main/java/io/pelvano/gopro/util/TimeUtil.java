/*
 * Formats a millisecond duration as zero-padded hours:minutes:seconds, with hours not wrapped at
 * 24.
 */
package io.pelvano.gopro.util;

public class TimeUtil {

        public static String getFormatHMS(long timer) {
            // For example, 3723000 ms gives 01:02:03.
            long seconds = timer / 1000;
            long minutes = seconds / 60;
            int secondTime = (int) (seconds % 60);
            int minuteTime = (int) (minutes % 60);
            int hourTime = (int) (minutes / 60);
            return String.format("%02d:%02d:%02d",hourTime, minuteTime, secondTime);
        }

}
