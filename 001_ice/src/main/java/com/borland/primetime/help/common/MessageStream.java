package com.borland.primetime.help.common;

import java.io.PrintStream;

/**
 * Only println(String) is filtered. Other print methods write straight to the wrapped stream.
 */
public class MessageStream extends PrintStream{
    PrintStream console=System.out;
    /**
     * The level is static and shared by all instances. A lower value lets fewer kinds of message
     * through. Until scanning sets it from the books file, fatal and error lines are shown.
     */
    private static int logLevel=MessageStream.LOG_ERROR;
    private boolean logToMessenger;
    private Messenger messenger;

    public static final int LOG_INFO=5;
    public static final int LOG_WARNING=4;
    public static final int LOG_ERROR=3;
    public static final int LOG_FATALERROR=2;
    public static final int LOG_PROGRESS=1;
    public static final int LOG_NOTHIN=0;

    public static void setLogLevel(int l){
        logLevel=l;
    }

    public static int getLogLevel(){
        return logLevel;
    }

    public void println(String s){
        int level=0;
        // Prefixes are case-sensitive. A line without a known prefix gets level 0 and prints at
        // any non-negative log level. A null line throws.
        if(s.startsWith("Info")) level=LOG_INFO;
        else if(s.startsWith("Error")) level=LOG_ERROR;
        else if(s.startsWith("Fatal")) level=LOG_FATALERROR;
        else if(s.startsWith("Warn")) level=LOG_WARNING;
        else if(s.startsWith("Prog")) level=LOG_PROGRESS;
        if(level<=logLevel) {
            console.println(s);
            if(logToMessenger){
                // Only fatal and error lines reach the messenger.
                if (s.startsWith("Fatal") || s.startsWith("Error")) {
                    messenger.sendMessage("HelpScanner: " + s);
                }
            }
        }
    }

    public MessageStream(PrintStream out){
        super(out);
        messenger=Messenger.getMessenger();
        logToMessenger=true;
        console=out;
    }
}
