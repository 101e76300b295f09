/*
 * Unchecked exception that carries a ThreadState and a file name, which getThreadState and getURI
 * return as stored.
 */
package org.mozilla.javascript;

public class Capture extends RuntimeException {
    ThreadState state;
    String fileName;

    public Capture(ThreadState state, String fileName) {
        this.state = state;
        this.fileName = fileName;
    }

    public ThreadState getThreadState() {
        return state;
    }

    public String getURI() {
        return fileName;
    }
}
