package app.transfer;

/** Stand-in for a transfer library's job result, handed to a dependent job. */
public final class JobResult {
}
