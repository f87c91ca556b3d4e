// Stands in for the HTTP server library's status codes; each hands on to NanoHTTPD's status of the same name.
package response;

import fi.iki.elonen.NanoHTTPD;

public enum HttpStatus implements Status {
    SWITCH_PROTOCOL, OK, CREATED, ACCEPTED, NO_CONTENT, PARTIAL_CONTENT, MULTI_STATUS,
    REDIRECT, FOUND, REDIRECT_SEE_OTHER, NOT_MODIFIED, TEMPORARY_REDIRECT,
    BAD_REQUEST, UNAUTHORIZED, FORBIDDEN, NOT_FOUND, METHOD_NOT_ALLOWED, NOT_ACCEPTABLE, REQUEST_TIMEOUT,
    CONFLICT, GONE, LENGTH_REQUIRED, PRECONDITION_FAILED, PAYLOAD_TOO_LARGE, UNSUPPORTED_MEDIA_TYPE,
    RANGE_NOT_SATISFIABLE, EXPECTATION_FAILED, TOO_MANY_REQUESTS,
    INTERNAL_ERROR, NOT_IMPLEMENTED, SERVICE_UNAVAILABLE, UNSUPPORTED_HTTP_VERSION;

    public final int code;
    private final NanoHTTPD.Response.Status status;

    HttpStatus() {
        // Looked up by constant name, so a name NanoHTTPD lacks makes the enum fail to load.
        this.status = NanoHTTPD.Response.Status.valueOf(name());
        this.code = status.getRequestStatus();
    }

    @Override
    public String getDescription() {
        return status.getDescription();
    }

    @Override
    public int getRequestStatus() {
        return code;
    }
}
