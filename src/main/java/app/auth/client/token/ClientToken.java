/*
 * Wraps the token string; getTokenString returns exactly what the constructor received.
 */
package app.auth.client.token;

/** The token that authorises an upload to the crash collector (header x-hasdk-token). */
public class ClientToken {
    private final String tokenString;

    public ClientToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
