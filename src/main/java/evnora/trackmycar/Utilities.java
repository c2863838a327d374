package evnora.trackmycar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class Utilities {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_STORE_ALIAS = "EncryptionKey";
    private static final int GCM_NONCE_LENGTH = 12;
    private static final String AES_MODE = "AES/ECB/PKCS7Padding";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";


    public static boolean isNullOrEmpty(String variable) {
        // Treats null and "" alike; a string of whitespace counts as not empty.
        return variable == null || variable.equals("");
    }

    /**
     * Generates a RSA private-public key combination.
     *
     * @param context Activity context.
     */
    private static void generateKeyForAPI22AndDown(Context context) {
        try {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The self-signed certificate is valid for 30 years from now.
            end.add(Calendar.YEAR, 30);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(KEY_STORE_ALIAS)
                    .setSubject(new X500Principal("CN=EncryptionKey,O=Sample Labs"))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            // The pair is created inside the Android keystore under KEY_STORE_ALIAS, so the
            // private key is only reachable through the keystore.
            KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
            kpGenerator.initialize(spec);
            kpGenerator.generateKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the RSAPublicKey.
     * If it hasn't been generated, generate.
     *
     * @param context Activity Context.
     * @return The public key, or null on failure.
     */
    private static RSAPublicKey getRSAPublicKey(Context context) {
        RSAPublicKey rsaPublicKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            // Creates the pair on first use, so the public and private key getters can be called
            // in any order.
            if (!keyStore.containsAlias(KEY_STORE_ALIAS)) {
                generateKeyForAPI22AndDown(context);
            }
            // The cast fails if the alias holds a secret key rather than a key pair, and the
            // method then returns null.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_STORE_ALIAS, null);
            rsaPublicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsaPublicKey;
    }

    /**
     * Get the RSAPrivateKey.
     * If it hasn't been generated, generate.
     *
     * @param context Activity Context.
     * @return The private key, or null on failure.
     */
    private static RSAPrivateKey getRSAPrivateKey(Context context) {
        RSAPrivateKey rsaPrivateKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_STORE_ALIAS)) {
                generateKeyForAPI22AndDown(context);
            }
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_STORE_ALIAS, null);
            rsaPrivateKey = (RSAPrivateKey) privateKeyEntry.getPrivateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsaPrivateKey;
    }

    /**
     * Encrypt a byte array.
     *
     * @param bytesToEncrypt Bytes to encrypt.
     * @param context        Activity Context.
     * @return The encrypted bytes, or null on failure.
     */
    private static byte[] rsaEncrypt(byte[] bytesToEncrypt, Context context) {
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance(RSA_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, getRSAPublicKey(context));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(bytesToEncrypt);
            // Closing the stream runs the final cipher step; toByteArray before close would return
            // no ciphertext.
            cipherOutputStream.close();
            encrypted = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Decrypt the byte array using RSA.
     *
     * @param encrypted The array to decrypt.
     * @param context   Activity Context.
     * @return The decrypted array.
     */
    private static byte[] rsaDecrypt(byte[] encrypted, Context context) throws Exception {
        // Returns null on any failure even though the method declares Exception, so callers must
        // check for null rather than rely on a throw.
        try {
            Cipher cipher = Cipher.getInstance(RSA_MODE);
            cipher.init(Cipher.DECRYPT_MODE, getRSAPrivateKey(context));
            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encrypted), cipher);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            // Reads the plaintext one byte at a time until the stream ends; the output length is
            // not known in advance.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }
            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get the Base64 encoded, RSA encrypted AES key.
     * Generate the key if not stored in Sharepref.
     *
     * @param context Activity Context.
     * @return The Base64 encoded encrypted key.
     */
    private static String getBase64EncodedAESKey(Context context) {
        String base64EncodedEncryptedKey;
        byte[] encryptedKey;
        SharedPreferences preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        base64EncodedEncryptedKey = preferences.getString("EncryptedKey", null);
        // The key is created once and reused, so clearing "EncryptedKey" makes every value
        // encrypted before that unreadable.
        if (base64EncodedEncryptedKey == null) {
            //Generating key for first time, so store in sharedpref
            byte[] keyBytes = new byte[16];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(keyBytes);
            // If RSA encryption fails, encryptedKey is null; the value passed on to Base64 and
            // stored here is what every later getSecretKey reads.
            encryptedKey = rsaEncrypt(keyBytes, context);
            base64EncodedEncryptedKey = Base64.encodeToString(encryptedKey, Base64.DEFAULT);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("EncryptedKey", base64EncodedEncryptedKey);
            editor.apply();
        }
        return base64EncodedEncryptedKey;
    }

    /**
     * Get the AES secret key.
     *
     * @param context Activity Context.
     * @return The secret key, or null on failure.
     */
    private static Key getSecretKey(Context context) {
        Key key = null;
        try {
            // The AES key bytes are stored RSA-encrypted in preferences, and only the keystore
            // private key can unwrap them.
            byte[] encryptedKey = Base64.decode(getBase64EncodedAESKey(context), Base64.DEFAULT);
            byte[] decryptedKey = rsaDecrypt(encryptedKey, context);
            key = new SecretKeySpec(decryptedKey, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    // region Encryption for API 18 to API 22

    /**
     * Encrypt the given string for API 18 to 22.
     *
     * @param context       Activity Context.
     * @param stringToEncrypt Text to encrypt.
     * @return The Base64 encoded encrypted text, or null on failure.
     */
    private static String getEncryptedBase64EncodedString_18_22(Context context, String stringToEncrypt) {
        String encryptedString = null;
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(context));
            // getBytes and new String in the decrypt method use the platform default charset, so
            // both sides must run with the same one.
            encryptedString = Base64.encodeToString(cipher.doFinal(stringToEncrypt.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    /**
     * Decrypt the string which is encrypted for API 18 to 22.
     *
     * @param context       Activity Context.
     * @param encryptedText The text to decrypt.
     * @return The decrypted text, or null on failure.
     */
    private static String getDecryptedString_18_22(Context context, String encryptedText) {
        String decryptedString = null;
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(context));
            byte[] encryptedBytes = Base64.decode(encryptedText, Base64.DEFAULT);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            decryptedString = new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;
    }

    //endregion

    //region Encryption for API 23

    /**
     * Decrypt the string which is encrypted for API 23 and up.
     *
     * @param base64EncryptedInput The text to decrypt.
     * @return The decrypted text, or an empty string on failure.
     */
    private static String getDecryptedString_23(String base64EncryptedInput) {
        String decodedString = "";

        // Below API 23 this path is never used, and the empty string matches the failure result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return decodedString;
        }

        // Empty input returns an empty string without touching the keystore.
        if (isNullOrEmpty(base64EncryptedInput)) {
            return decodedString;
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] decodedText = Base64.decode(base64EncryptedInput, Base64.DEFAULT);
            // The first GCM_NONCE_LENGTH bytes are the nonce that encryption drew, with a 128-bit
            // tag; a wrong nonce or key fails the tag check in doFinal.
            cipher.init(Cipher.DECRYPT_MODE, getKeyForAPI23AndUp(), new GCMParameterSpec(128, decodedText, 0, GCM_NONCE_LENGTH));
            byte[] decryptedBytes = cipher.doFinal(decodedText, GCM_NONCE_LENGTH, decodedText.length - GCM_NONCE_LENGTH);
            decodedString = new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedString;
    }

    /**
     * Get, or create if missing, the secret key to encrypt or decrypt for API 23 and up.
     *
     * @return The secret key, or null on failure.
     */
    private static SecretKey getKeyForAPI23AndUp() {
        SecretKey secretKey = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return secretKey;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);

            // The alias is shared with the RSA pair made below API 23, so on API 23 and up this
            // creates the key when the alias is absent or still holds that pair from before an OS
            // upgrade.
            if (!(keyStore.getKey(KEY_STORE_ALIAS, null) instanceof SecretKey)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                // The key is bound to GCM with no padding, and randomized encryption is turned off
                // so callers can supply their own nonce; without that, init with a
                // GCMParameterSpec is refused for encryption.
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_STORE_ALIAS, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());
                keyGenerator.generateKey();
            }

            secretKey = (SecretKey) keyStore.getKey(KEY_STORE_ALIAS, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return secretKey;
    }

    //endregion

    /**
     * Encrypts a string.
     * Delegates the encryption methods as per the SDK version.
     *
     * @param context        Activity Context.
     * @param stringToEncode String to encrypt.
     * @return The Base64 encoded encrypted string.
     */
    private static String getEncryptedBase64EncodedString(Context context, String stringToEncode) {
        String result;
        // The path is chosen by the running SDK, so a value saved before an OS upgrade past API 22
        // is then read with the API 23 key and will not decrypt.
        if (isMarshmallowOrHigher()) {
            //API 23 and up
            result = getEncryptedBase64EncodedString_23(stringToEncode);
        } else {
            //API 18 to 22
            result = getEncryptedBase64EncodedString_18_22(context, stringToEncode);
        }
        return result;
    }

    /**
     * Decrypt a string.
     * Delegates the decryption to appropriate method as per the SDK.
     *
     * @param context               Activity Context.
     * @param base64EncodedEncryptedStr The string to decrypt.
     * @return The decrypted string.
     */
    private static String getDecryptedString(Context context, String base64EncodedEncryptedStr) {

        //If the input is null or empty, then there is no point trying to decrypt.
        if (isNullOrEmpty(base64EncodedEncryptedStr)) {
            return "";
        }

        String decryptedString;
        if (isMarshmallowOrHigher()) {
            //API 23 and up
            decryptedString = getDecryptedString_23(base64EncodedEncryptedStr);
        } else {
            //API 18 to 22
            decryptedString = getDecryptedString_18_22(context, base64EncodedEncryptedStr);
        }
        return decryptedString;
    }

    private static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //Clients ID
    static void saveID(Context context, String id) {
        //Save encrypted ID.
        String encryptedID = getEncryptedBase64EncodedString(context, id);
        // A failed encryption stores the failure result (null or an empty string) under the key.
        saveInPreferences(context, "ClientID", encryptedID);
    }

    public static String getYelpClientID(Context context) {
        String encryptedClientID = getStringFromPreferences(context, "ClientID");
        return getDecryptedString(context, encryptedClientID);
    }

    //Clients Secret
    static void saveSecret(Context context, String value) {
        String encryptedClientSecret = getEncryptedBase64EncodedString(context, value);
        saveInPreferences(context, "ClientSecret", encryptedClientSecret);
    }

    public static String getYelpClientSecret(Context context) {
        String encryptedClientSecret = getStringFromPreferences(context, "ClientSecret");
        return getDecryptedString(context, encryptedClientSecret);
    }

    //Yelp Token
    /**
     * Saves the Yelp access token.
     *
     * @param context The activity context.
     * @param input   The token.
     */
    public static void saveYelpToken(Context context, String input) {
        String encryptedToken = getEncryptedBase64EncodedString(context, input);
        saveInPreferences(context, "Token", encryptedToken);
    }

    /**
     * Gets the Yelp access token.
     *
     * @param context The activity context.
     * @return The Yelp token.
     */
    public static String getYelpToken(Context context) {
        String encryptedString = getStringFromPreferences(context, "Token");
        return getDecryptedString(context, encryptedString);
    }

    /**
     * Checks whether the authorization token exists or not.
     *
     * @param context Activity context.
     * @return Whether token exists.
     */
    public static boolean hasYelpToken(Context context) {
        String token = getYelpToken(context);
        // A token that fails to decrypt also comes back empty, so it counts the same as no token.
        return !isNullOrEmpty(token);
    }

    /**
     * Get a String (encrypted) after performing AES encryption for API 23 + versions.
     *
     * @param stringToEncode String to encode.
     * @return Encoded String.
     */
    private static String getEncryptedBase64EncodedString_23(String stringToEncode) {

        String base64encodedString = "";
        // Returns an empty string below API 23, and also when encryption fails.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return base64encodedString;
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Each value gets a fresh random nonce, stored ahead of the ciphertext, since GCM must
            // never reuse a nonce with one key; getDecryptedString_23 reads it back from there.
            byte[] nonce = new byte[GCM_NONCE_LENGTH];
            new SecureRandom().nextBytes(nonce);
            cipher.init(Cipher.ENCRYPT_MODE, getKeyForAPI23AndUp(), new GCMParameterSpec(128, nonce));
            byte[] cipherText = cipher.doFinal(stringToEncode.getBytes());
            byte[] encodedString = Arrays.copyOf(nonce, GCM_NONCE_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, encodedString, GCM_NONCE_LENGTH, cipherText.length);
            base64encodedString = Base64.encodeToString(encodedString, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64encodedString;
    }

    /**
     * Save a key-value pair in shared preferences.
     *
     * @param context Activity context.
     * @param key     Key to save.
     * @param value   Value to save.
     */
    private static void saveInPreferences(Context context, String key, String value) {
        // All values share the "default" preferences file, which also holds "EncryptedKey".
        SharedPreferences preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static String getStringFromPreferences(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // Missing keys read as an empty string, which getDecryptedString turns into an empty
        // result.
        return preferences.getString(key, "");
    }

    public static Intent getWebIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
