/*
 * Writes one line per message to a replaceable static PrintStream, prefixed with "LOG " and the
 * origin. Output goes to System.out until setDestination is called, and setting null silences all
 * output.
 */
package ixdefen.util;

import java.io.PrintStream;

public class Log {
    private static final String PRE_STRING = "LOG ";
    private static PrintStream destination = System.out;

    public static void setDestination(PrintStream destination) {
        Log.destination = destination;
    }

    public static void i(String origin, String line) {
        if (destination != null) {
            destination.println(PRE_STRING + origin + " " + line);
        }
    }
}
