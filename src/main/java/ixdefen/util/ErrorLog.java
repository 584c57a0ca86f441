/*
 * Prints the message with an "Errlog::" prefix, then a stack trace of the call.
 */
package ixdefen.util;

public class ErrorLog
    {

    public static void println( String str )
        {
        System.out.println( "Errlog::" +str );
        System.out.print(   "ErrorLog::stack trace ... ");
        (new Throwable()).printStackTrace();
        }
 
    }
