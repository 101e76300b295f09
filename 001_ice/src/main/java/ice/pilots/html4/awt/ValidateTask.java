/*
 * A Runnable that validates one component when run, letting validateLater queue a validation to
 * happen after a delay.
 */
package ice.pilots.html4.awt;

import java.awt.Component;

/**
 * A task that re-validates a component
 */
class ValidateTask implements Runnable {

    private final Component component;

    public void run() {
        component.validate();
    }

    ValidateTask(Component component) {
        this.component = component;
    }

}
