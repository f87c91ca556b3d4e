// Stands in for the HTTP server library's exception for a request that cannot be read.
package server;

public final class RequestException extends RuntimeException {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
