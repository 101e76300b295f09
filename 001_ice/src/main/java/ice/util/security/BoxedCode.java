package ice.util.security;

/**
 * A piece of code run by SecurityKit.doPrivileged or doUntrusted.
 */
public interface BoxedCode {
    Object run();
}
