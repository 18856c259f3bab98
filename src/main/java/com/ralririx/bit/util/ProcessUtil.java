package com.ralririx.bit.util;

/**
 * Small helpers around a started Process.
 */
public class ProcessUtil {

    /**
     * True once the process has ended, that is when exitValue() no longer throws.
     */
    public static boolean isFinished(Process process) {
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void destroy(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
