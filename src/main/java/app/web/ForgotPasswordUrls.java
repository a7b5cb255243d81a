/*
 * Holds one constant path string that callers append to the server base URL.
 */
package app.web;

/**
 * Paths of the password-reset pages, relative to the base URL.
 */
public final class ForgotPasswordUrls {
    public static final String path = "web/lupa_password.php";
}
