package ice.net;

import java.io.Serializable;

/**
 * Host and protocol are lowercased on construction, so a null host or protocol throws
 * NullPointerException.
 */
public class Proxy implements Serializable
{

	private String host;
	/**
	 * Held as text. The constructors fill it from an int, so getPort always parses.
	 */
	private String port;
    private String protocol;
    private boolean tunneling;
    private Authentication authentication = null;

	/**
	 * Shows only host and port.
	 */
	public String toString(){
		return getClass().getName() + "[" + host + ":" + port + "]";
	}

	public boolean isTunneling(){
		return tunneling;
	}

	public String getProtocol(){
		return protocol;
	}

	public int getPort(){
		return Integer.parseInt(port);
	}

	/**
	 * Returns the proxyAuthentication.
	 * @return Authentication
	 */
	public Authentication getProxyAuthentication() {
		return authentication;
	}

	/**
	 * Sets the proxyAuthentication.
	 * @param proxyAuthentication The proxyAuthentication to set
	 */
	public void setProxyAuthentication(Authentication proxyAuthentication) {
		this.authentication = proxyAuthentication;
	}
            /**
            * Gets the host attribute of the Proxy object
            *
            * @return The host value
            */

            public String getHost()
            {
                    return host;
            }
        /**
            * Constructor for the Proxy object
            *
            * @param host the proxy host
            * @param port the proxy port
            * @param protocol the proxy protocol
            * @param tunneling whether the proxy tunnels
            */

            public Proxy(String host, int port, String protocol, boolean tunneling)
            {
                    super();
                    this.host = host.toLowerCase();
                    this.port = ""+port;
                    this.protocol = protocol.toLowerCase();
                    this.tunneling = tunneling;
            }

            public Proxy(String host, int port, String protocol)
            {
                    super();
                    this.host = host.toLowerCase();
                    this.port = ""+port;
                    this.protocol = protocol.toLowerCase();
                    this.tunneling = false;
            }

            /**
            * Constructor for the Proxy object
            *
            * @param host the proxy host
            * @param port the proxy port
            */
            public Proxy(String host, int port)
            {
                    super();
                    this.host = host.toLowerCase();
                    this.port = ""+port;
                    this.protocol = "http";
                    this.tunneling = false;
            }

            /**
             * Defaults to port 80, protocol http and no tunneling.
             */
            public Proxy(String host){
            	super();
            	this.host = host.toLowerCase();
            	this.port = "80";
            	this.protocol = "http";
            	this.tunneling = false;

            }

}
