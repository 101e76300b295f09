package ice.util;

import java.io.IOException;

/**
 * I/O error of the engine, identified by three numbers: the module, the
 * category and the code of the failure (for example 2,3,2 for a cache
 * that ran out of memory).
 */
public class ICEException extends IOException {

    public ICEException(int module, int category, int code) {
        super("ICE error " + module + "." + category + "." + code);
    }
}
