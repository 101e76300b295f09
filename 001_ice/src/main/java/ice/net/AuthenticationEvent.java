/*
 * Carries an Authentication and a type code to AuthenticationListeners; AuthenticationManager
 * raises it with UNKNOWN_INCOMING for a realm it has no stored entry for.
 */
package ice.net;

import java.util.EventObject;

public class AuthenticationEvent extends EventObject {

    public static final int UNKNOWN_INCOMING = 1;

    private int type;

    public Authentication getAuthentication() {
	return(authentication);
    }

    public int getType() {
	return(type);
    }

    private Authentication authentication;

    public AuthenticationEvent(int type, Authentication auth, Object source) {
	super(source);
	this.type = type;
	authentication = auth;
    }
}
