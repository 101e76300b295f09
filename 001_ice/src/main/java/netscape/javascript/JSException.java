/*
 * Unchecked exception for script errors that either carries its own message or wraps another
 * exception; when a wrapped exception is present, the message, the string form and the stack
 * traces all defer to it.
 */
package netscape.javascript;

import java.io.PrintStream;
import java.io.PrintWriter;

public class JSException extends RuntimeException {
    public void printStackTrace(){
        // Prints the wrapped exception's trace first and then this exception's own, so both call
        // paths appear.
        if(this.wrapped != null)
            this.wrapped.printStackTrace();

        super.printStackTrace();
    }

    public void printStackTrace(PrintWriter output){
        if(this.wrapped != null)
            this.wrapped.printStackTrace(output);

        super.printStackTrace(output);
    }

    public void printStackTrace(PrintStream output){
        if(this.wrapped != null)
            this.wrapped.printStackTrace(output);

        super.printStackTrace(output);
    }

    public String toString(){
        return (this.wrapped != null) ? this.wrapped.toString() :
                super.toString();
    }

    public String getMessage(){
        return (this.wrapped != null) ? this.wrapped.getMessage() :
                super.getMessage();
    }

    private Exception wrapped;

    /**
     * Null unless the exception was built with the wrapping constructor.
     */
    public Object getWrappedException(){
        return this.wrapped;
    }

    public JSException(Exception wrapped){
        this.wrapped = wrapped;
    }

    public JSException(String s, String filename, int lineno, String source, int tokenIndex){
        // Builds a message such as a.js:12: boom from filename a.js, lineno 12 and s boom.
        super(new StringBuffer().append(filename).append(":").append(lineno).append(": ").append(s).toString());
    }

    public JSException(String s){
        super(s);
    }

    public JSException(){
    }
}
