package authinternal;

import receivers.ReceiverState;

/** Stand-in for Firebase Auth's web sign-in state: the kept result and the waiting receiver. */
public final class IdpFlowState {
    public final CachedAuthTask cachedResult = new CachedAuthTask();
    public final ReceiverState receiverState = new ReceiverState();
}
