/*
 * Static holders live as long as the process, so every screen reads the same user, consumer,
 * locale and requestType that MainActivity and the menus set. Besides the getters, it turns
 * requestType into the constituency prefix, the Seats or Votes type and the user's halqa. It also
 * hashes passwords for sign-in, shrinks or encodes photos given by uri, and keeps the chosen
 * language in shared preferences for the next start.
 */
package org.torlerel.pakistan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * State shared by the screens while the app runs: the signed-in user, the consumer, the chosen
 * locale and the public result asked for, with the helpers that go with them.
 */
public class Session {

    /**
     * savePreferences writes and loadPreferences reads this file and key; renaming either loses
     * the saved language.
     */
    private static final String PREFERENCES = "settings";
    private static final String LANGUAGE = "language";
    /** The longer side of a compressed result photo, in pixels. */
    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * Must be set before getPrefix or getType, since a switch on null and name() on null both
     * throw NullPointerException.
     */
    public static RequestType requestType;
    /**
     * English until loadPreferences finds a saved language.
     */
    private static Locale localeSettings = new Locale("en");
    private static UserInfoDTO userDTO;
    private static ConsumerDTO consumerDTO;

    public static Locale getLocaleSettings() {
        return localeSettings;
    }

    public static void setLocaleSettings(Locale locale) {
        localeSettings = locale;
    }

    public static UserInfoDTO getUserDTO() {
        return userDTO;
    }

    public static void setUserDTO(UserInfoDTO dto) {
        userDTO = dto;
    }

    public static ConsumerDTO getConsumerDTO() {
        return consumerDTO;
    }

    public static void setConsumerDTO(ConsumerDTO dto) {
        consumerDTO = dto;
    }

    /**
     * The constituency prefix of the assembly that requestType names.
     */
    public static String getPrefix() {
        // Each assembly's Seats and Votes share one prefix; any other type, such as HalqaResult,
        // gets the default branch.
        switch (requestType) {
            case NationalSeats:
            case NAVotes:
                return "NA";
            case PunjabSeats:
            case PunjabVotes:
                return "PP";
            case SindhSeats:
            case SindhVotes:
                return "PS";
            case KPKSeats:
            case KPKVotes:
                return "PK";
            case BalochistanSeats:
            case BalochistanVotes:
                return "PB";
            default:
                return "";
        }
    }

    public static String getType() {
        // Decided by the constant's name: PunjabSeats gives Seats, while PunjabVotes and any name
        // not ending in Seats, HalqaResult included, give Votes.
        return requestType.name().endsWith("Seats") ? "Seats" : "Votes";
    }

    /**
     * The user's constituency for a constituency's result, "" for the assemblies' results.
     */
    public static String getCandidateHalqa() {
        if (requestType != RequestType.HalqaResult || userDTO == null || userDTO.getConstituency_name() == null) {
            return "";
        }
        return userDTO.getConstituency_name();
    }

    public static String getMD5Hex(String text) throws NoSuchAlgorithmException {
        // getBytes uses the platform's default charset, so a non-ASCII password is hashed in that
        // encoding.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x prints each byte as two lowercase digits, reading a negative byte as unsigned:
            // -1 gives ff and 10 gives 0a, so the result is always 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Writes a smaller JPEG of the photo at uri into the cache folder and returns its path.
     */
    public static String compressImage(Uri uri, Activity activity) throws FileNotFoundException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        // The photo is decoded at full size before any scaling.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        closeQuietly(in);
        if (bitmap == null) {
            // decodeStream returns null for data it cannot read as an image, and that case is
            // reported as FileNotFoundException so callers handle one exception type.
            throw new FileNotFoundException("Not an image: " + uri);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_IMAGE_SIDE) {
            // Scales so the longer side is exactly 1024 and the ratio is kept: 4000 x 3000 becomes
            // 1024 x 768. Smaller images keep their size and are only re-encoded.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_IMAGE_SIDE / longer,
                    bitmap.getHeight() * MAX_IMAGE_SIDE / longer, true);
        }
        // The time in milliseconds gives each file a new name, so earlier files in the cache
        // folder are not overwritten.
        File file = new File(activity.getCacheDir(), "result_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        closeQuietly(out);
        return file.getAbsolutePath();
    }

    public static String ConvertImageToBase64(Uri uri, Activity activity) throws IOException {
        // Reads the original bytes unchanged, not the smaller copy that compressImage writes.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // NO_WRAP gives a single line with no line breaks.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    public static void savePreferences(Context context, String lang) {
        // apply writes in the background, so a process killed at once may lose the change.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(LANGUAGE, lang).apply();
    }

    /**
     * Reads the language that savePreferences kept back into the session's locale.
     */
    public static void loadPreferences(Context context) {
        String lang = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LANGUAGE, null);
        // Without a saved language, the current locale is kept.
        if (lang != null) {
            localeSettings = new Locale(lang);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
