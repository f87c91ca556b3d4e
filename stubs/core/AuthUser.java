package core;

/** Stand-in for Firebase Auth's user type. */
public abstract class AuthUser {
}
