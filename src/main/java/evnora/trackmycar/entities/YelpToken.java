/*
 * Holds a token response of three strings, of which only the access token is readable.
 */
package evnora.trackmycar.entities;

public class YelpToken {
    private String access_token;
    private String token_type;
    private String expires_in;

    public String getAccessToken() {
        return this.access_token;
    }
}
