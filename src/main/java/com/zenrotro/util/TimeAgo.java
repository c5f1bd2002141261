/*
 * Turns a duration in milliseconds into a phrase such as "3 hours ago", using the largest unit
 * from year down to minute that fits at least once, or else "Just now".
 */
package com.zenrotro.util;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeAgo {
    public static final List<Long> times = Arrays.asList(
            TimeUnit.DAYS.toMillis(365),
            TimeUnit.DAYS.toMillis(30),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.SECONDS.toMillis(1) );
    public static final List<String> timesString = Arrays.asList(
            "year","month","day","hour","minute");

    public static String toDuration(long duration) {

        StringBuffer res = new StringBuffer();;
        // The loop stops at the first unit with a nonzero count. For example, 9,000,000 ms gives 0
        // years, months and days, then 2 hours, so "2 hours ago".
        for(int i=0; i< timesString.size(); i++) {
            Long current = times.get(i);
            long temp = duration/current;
            if(temp>0) {
                // A count of exactly one minute yields "Just now". Since minute is the last unit
                // checked, every duration from 60000 to 119999 ms gives "Just now".
                if (!timesString.get(i).equals("minute") || timesString.get(i).equals("minute") && temp>1)
                {
                    res.append(temp).append(" ").append( timesString.get(i) ).append(temp != 1 ? "s" : "").append(" ago");
                    break;
                }
                else
                {
                    res.append("Just now");
                }
            }
        }
        // An empty result, as for durations under a minute or negative durations, also returns
        // "Just now".
        if("".equals(res.toString()))
            return "Just now";
        else
            return res.toString();
    }

}
