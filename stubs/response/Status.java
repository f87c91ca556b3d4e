// Stands in for the HTTP server library's response status type; it is NanoHTTPD's.
package response;

import fi.iki.elonen.NanoHTTPD;

public interface Status extends NanoHTTPD.Response.IStatus {
}
