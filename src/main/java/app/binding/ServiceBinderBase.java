/*
 * Abstract base joining ServiceBase with ServiceHandle, with 0 meaning success.
 */
package app.binding;

public abstract class ServiceBinderBase extends ServiceBase implements ServiceHandle {

    public static final int RESULT_OK = 0;
}
