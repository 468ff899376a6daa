package co.quarevio.imc.client;

/**
 * Exception thrown when failed attempt to call unauthorized service occurs
 */
public class UnauthorizedServiceCallException extends Exception {

    /**
     * Package-private constructor: only classes in co.quarevio.imc.client can create it.
     */
    UnauthorizedServiceCallException(String detailMessage) {
        super(detailMessage);
    }

}
