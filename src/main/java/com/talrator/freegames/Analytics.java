/*
 * Stores strings, numbers and flags in a SharedPreferences file as AES-encrypted, Base64 text.
 * Both constructors create the three ciphers, choose the file name and password, and then
 * initPrefs sets up the ciphers and opens the file. Values use CBC with a key made from the
 * password's SHA-256 and a fixed IV. Key names use ECB with the same key, so a name always maps to
 * the same stored entry. The typed getters and putters turn values to and from strings, and the
 * event and expiry helpers store timestamps in milliseconds.
 */
package com.talrator.freegames;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Analytics {
    private String prefsName;
    private SharedPreferences prefs;
    /**
     * When false, entries are stored under their plain names and only the values are encrypted.
     */
    private boolean encryptKeys = true;
    private String password;
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private Cipher keyCipher;

    /**
     * Any failure here is only logged; if getInstance throws, initPrefs never runs and prefs stays
     * null.
     */
    public Analytics(Context context) {
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            // The password and file name both start with the package name, so each app gets its
            // own key and file.
            password = context.getPackageName() + "*1_2-4:" + "secure";
            prefsName = context.getPackageName() + "_" + "kestrel" + "_";

            initPrefs(context);

        } catch (Exception e) {
            Log.e("SecurePreferences", "SecurePreferences: " + e.getMessage(), e);
        }
    }

    /**
     * A store under its own file name and password; encryptKeys switches the encryption of the
     * key names.
     */
    public Analytics(Context context, String name, String key, boolean encryptKeys) {
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            password = key;
            prefsName = name;
            this.encryptKeys = encryptKeys;

            initPrefs(context);

        } catch (Exception e) {
            Log.e("SecurePreferences", "SecurePreferences: " + e.getMessage(), e);
        }
    }


    /**
     * Wraps any cipher failure, such as a bad padding or a cipher that never got its key, in the
     * unchecked SecurePreferencesException.
     */
    private static byte[] crypt(Cipher cipher, byte[] input) throws SecurePreferencesException{
        try {
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    private byte[] sha256(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");

        digest.reset();
        return digest.digest(s.getBytes("UTF-8"));
    }

    /**
     * Reverses encrypt: Base64 decoding, then CBC decryption, then UTF-8. Stored text that does
     * not decrypt throws SecurePreferencesException.
     */
    private String decrypt(String value){
        final byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        final byte[] decrypted = crypt(decryptCipher, bytes);
        try {
            return new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }
    private String encrypt(String value, Cipher writer) throws SecurePreferencesException {
        byte[] secureValue;
        try {
            secureValue = crypt(writer, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        return Base64.encodeToString(secureValue, Base64.NO_WRAP);
    }

    private IvParameterSpec createIv() {
        final byte[] iv = new byte[encryptCipher.getBlockSize()];

        // The IV is the first block-size bytes of a fixed string, 16 for AES. It has to be the
        // same for every write because no IV is stored with the value.
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, encryptCipher.getBlockSize());
        return new IvParameterSpec(iv);
    }
    /**
     * SHA-256 gives 32 bytes, so the password becomes an AES-256 key.
     */
    private SecretKeySpec createKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException{
        byte[] key = sha256(password);
        return new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
    }

    /**
     * Returns null when the entry is absent; a decrypt failure is not caught here, so it reaches
     * the getters' callers.
     */
    private String readValue(String key) throws SecurePreferencesException{
        if(prefs.getString(encryptKey(key), null)!=null){
            return decrypt(prefs.getString(encryptKey(key), ""));
        }
        return null;
    }

    /**
     * If cipher setup fails it is only logged, and the file still opens; later encrypt or decrypt
     * calls then throw SecurePreferencesException.
     */
    private void initPrefs(Context context){
        try {
            initCiphers();
        } catch (Exception e) {
            Log.e("SecurePreferences", "SecurePreferences: init() " + e.getMessage(), e);
        }
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private void initCiphers() throws UnsupportedEncodingException, NoSuchAlgorithmException,InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec ivSpec = createIv();
        SecretKeySpec secretKey = createKey(password);

        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        // The key-name cipher takes no IV because ECB uses none, which keeps its output the same
        // for the same name.
        keyCipher.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    // The key passed in is already encrypted by the caller.
    private SharedPreferences.Editor writeValue(String key, String value) throws SecurePreferencesException{
        SharedPreferences.Editor editor;
        if (value == null) {
            editor = prefs.edit().remove(key);
        } else {
            final String secureValueEncoded = encrypt(value, encryptCipher);
            editor = prefs.edit().putString(key, secureValueEncoded);
        }
        return editor;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean nullValue) {
        String map = readValue(key);
        if(map == null) return nullValue;
        try {
            // parseBoolean does not throw; any text other than "true" in any case gives false.
            return Boolean.parseBoolean(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nullValue;

    }

    /**
     * Text that is not a number is logged and gives nullValue.
     */
    public int getInt(String key, int nullValue) {
        String map = readValue(key);
        if(map == null) return nullValue;
        try {
            return Integer.parseInt(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nullValue;
    }

    public long getLong(String key, long nullValue) {
        String map = readValue(key);
        if(map == null) return nullValue;
        try {
            return Long.parseLong(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nullValue;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * A value removed with putString(key, null) also reads as nullValue.
     */
    public String getString(String key, String nullValue) {
        String map = readValue(key);
        return map != null ? map : nullValue;
    }

    // Keys are encrypted deterministically so the same key always maps to the same entry.
    private String encryptKey(String key) {
        return encryptKeys ? encrypt(key, keyCipher) : key;
    }

    /**
     * Numbers and flags are stored as their decimal text and parsed back by the getters.
     */
    public void putLong(String key, long value) {
        writeValue(encryptKey(key), String.valueOf(value)).apply();
    }
    public void putString(String key, String value) {
        writeValue(encryptKey(key), value).apply();
    }
    public void putBoolean(String key, boolean value) {
        writeValue(encryptKey(key), String.valueOf(value)).apply();
    }
    /**
     * Removes every entry in this file, whatever its key.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }

    public void putNowTime(String key) {
        putLong(key, System.currentTimeMillis());
    }

    /**
     * Stores the value under the property name; a null value removes it.
     */
    public void setUserProperty(String name, String value) {
        putString(name, value);
    }

    public void setUserProperty(String name, boolean value) {
        putBoolean(name, value);
    }

    /**
     * Records the time of the event under "event_" plus its name.
     */
    public void logEvent(String name) {
        putNowTime("event_" + name);
    }

    public boolean isExpired(String key, int expireSeconds) {
        return isExpiredAndUpdate(key, expireSeconds, true);
    }

    public boolean isExpiredAndUpdate(String key, int expireSeconds, boolean updateTime) {
        // With a stored time of 1,000,000, a current time of 1,070,000 and expireSeconds 60, the
        // limit is 1,010,000, so the key is expired and the time is set to now. A missing key
        // reads as 0 and so counts as expired. The 1000L keeps the multiplication in long, so
        // large second counts do not overflow int.
        if (getLong(key, 0) < System.currentTimeMillis() - expireSeconds * 1000L) {
            if (updateTime)
                putNowTime(key);

            return true;
        }
        return false;
    }

    /**
     * Unchecked, so the public getters and putters need no throws clause; each instance logs its
     * cause as it is created.
     */
    public static class SecurePreferencesException extends RuntimeException {

        public SecurePreferencesException(Throwable e) {
            super(e);
            Log.e("SecurePreferences", "SecurePreferencesException: " + e.getMessage(), e);
        }
    }
}
