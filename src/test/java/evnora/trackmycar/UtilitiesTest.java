/*
 * Checks Utilities' encrypted storage of the Yelp token and client credentials in the "default"
 * SharedPreferences, along with isNullOrEmpty. Each test reads the raw stored string next to the
 * value Utilities returns, to show that what is on disk differs from the plain text and that a
 * value which fails to decrypt reads as empty.
 */
package evnora.trackmycar;

import android.content.SharedPreferences;

import java.security.KeyPairGenerator;
import java.security.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest extends AppTestBase {

    /** The token is stored encrypted and read back; none or an undecryptable one is "". */
    @Test
    public void yelpTokenEncryptedRoundTrip() {
        // Nothing has been saved yet, so the getter returns "" rather than null, and hasYelpToken
        // agrees.
        assertEquals("", Utilities.getYelpToken(app()));
        assertFalse(Utilities.hasYelpToken(app()));
        Utilities.saveYelpToken(app(), "token-123");
        assertEquals("token-123", Utilities.getYelpToken(app()));
        assertTrue(Utilities.hasYelpToken(app()));
        SharedPreferences store = app().getSharedPreferences("default", 0);
        // The default equals the plain token, so this fails both when the key is missing and when
        // the token is stored in plain text.
        assertNotEquals("token-123", store.getString("Token", "token-123"));
        // Overwrites the stored value with one that does not decrypt; hasYelpToken must then
        // report false instead of throwing.
        store.edit().putString("Token", "AAAAAAAAAAAAAAAAAAAAAAAA").apply();
        assertFalse(Utilities.hasYelpToken(app()));
    }

    /** Each value gets its own nonce, and a key pair left under the alias by API 22 is replaced. */
    @Test
    public void sameValueEncryptsDifferentlyAndOldKeyPairIsReplaced() throws Exception {
        SharedPreferences store = app().getSharedPreferences("default", 0);
        Utilities.saveYelpToken(app(), "token-123");
        String first = store.getString("Token", null);
        Utilities.saveYelpToken(app(), "token-123");
        // Two saves of the same token produce different stored strings, because each encryption
        // uses a fresh nonce; both still decrypt to the same token.
        assertNotEquals(first, store.getString("Token", null));
        assertEquals("token-123", Utilities.getYelpToken(app()));

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Puts an RSA public key under the alias the app uses, as API 22 would have left it. The
        // next save must replace that entry and still round-trip the token.
        keyStore.setKeyEntry("EncryptionKey", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic(), null, null);
        Utilities.saveYelpToken(app(), "token-456");
        assertEquals("token-456", Utilities.getYelpToken(app()));
    }

    /** The Application class stores the client id and secret at start. */
    @Test
    public void clientIdAndSecretStoredAtStart() {
        assertEquals(app().getString(R.string.YelpClientID), Utilities.getYelpClientID(app()));
        assertEquals(app().getString(R.string.YelpClientSecret), Utilities.getYelpClientSecret(app()));
        // The raw "ClientID" preference must not equal the resource value, so the id is stored
        // encrypted, not copied.
        assertNotEquals(app().getString(R.string.YelpClientID),
                app().getSharedPreferences("default", 0).getString("ClientID", null));
    }

    /** Whitespace is text, only null and "" are empty. */
    @Test
    public void isNullOrEmptyKeepsWhitespace() {
        assertTrue(Utilities.isNullOrEmpty(null));
        assertTrue(Utilities.isNullOrEmpty(""));
        // A single space counts as text; only null and "" are empty.
        assertFalse(Utilities.isNullOrEmpty(" "));
    }
}
