package app.core;

/** Names the kind of CallbackHolder that keeps the token state map; it carries nothing. */
public final class StateMapTag {
}
