/*
 * Declares the host-side hooks that script execution calls, each taking the viewport involved, to
 * show dialogs, report script errors, approve closing, and handle scripts that run too long.
 */
package ice.storm;

public interface ScripterCallback {

    void    scriptPrint(Viewport viewport);
    void    scriptAlert(Viewport viewport, String message);    
    boolean scriptConfirm(Viewport viewport, String message);
    String  scriptPrompt(Viewport viewport, String message, String defValue);
    void    reportScriptError(Viewport viewport, boolean interactiveMode, String message, String path, int lineNumber, String line, int column);
    boolean allowScriptClose(Viewport viewport, boolean scriptRequest);
    boolean interruptLongRunningScript(Viewport viewport, long timeInMilliseconds);
    long    getMaxScriptRunningTime();

}
