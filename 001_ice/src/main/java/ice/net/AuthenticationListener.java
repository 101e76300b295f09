package ice.net;

import java.util.EventListener;

/**
 * Told by AuthenticationManager when a server asks for authentication; it
 * fills in the user name and password of the event's Authentication.
 */
public interface AuthenticationListener extends EventListener {
    void onAuthenticationEvent(AuthenticationEvent event);
}
