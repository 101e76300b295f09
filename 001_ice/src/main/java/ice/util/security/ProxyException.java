/*
 * Unchecked exception that carries another exception, returned by getTarget.
 */
package ice.util.security;

public final class ProxyException extends RuntimeException {
	private Exception target;

	public Exception
	getTarget() {
		return target;
	}

    public ProxyException(Exception target) {
        this.target = target;
    }
}
