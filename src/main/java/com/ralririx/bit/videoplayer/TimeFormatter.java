/*
 * Formats a millisecond count, given as a decimal string, as mm:ss, or as hh:mm:ss once it reaches
 * an hour; for example, "3725000" is 3725 seconds and becomes "01:02:05".
 */
package com.ralririx.bit.videoplayer;

public class TimeFormatter {

    private static String twoDigits(int num) {
        return (num<10 ? "0" + num : num + "");
    }

    public static  String formatTime(String time) {
        long second,minute,hour;

        if (time == null)
            return "";

        // A non-numeric string throws NumberFormatException; anything under a minute gives
        // "00:ss".
        long millis = Long.parseLong(time.trim());
        second = (long) Math.floor(millis/1000);

        if (second <= 59) {
            time = "00:" + twoDigits((int) second);
        } else {
            minute = (long) Math.floor(second/60);
            if(minute <=59) {
                time = twoDigits((int) minute) + ":" + twoDigits((int) (second%60) ); 
            }else{
                hour = (long) Math.floor(minute/60);
                minute = minute%60;
                time  = twoDigits((int) hour) + ":" + twoDigits((int) minute) + ":" + twoDigits((int) (second%60));
            }
        }
        
        return time;
    }

}
