/*
 * Gathers static helpers for the app: random palette colors, a network check, media time
 * formatting, request signing, XOR string coding, a blocking HTTP GET and a one-time copy of
 * bundled assets to external storage. The signing path runs encryptString(Context) through
 * getEndString, addTostring and encryptMD5, taking its random values from randomNumberLower. Both
 * encryptString overloads share the static key and fill it from charKey whenever it is empty.
 */
package com.solsatix.english.audiostory.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.solsatix.english.audiostory.R;
import com.solsatix.english.model.EncryptDataModel;
import com.solsatix.english.model.UserModel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Util {
    /**
     * Shared by both encryptString overloads; it stays empty until one of them builds it and is
     * cleared again when signing fails.
     */
    static String key = "";

    public static int getRandomColor(Context context) {
        double chance = Math.random();
        int[] colors;
        // Math.random is uniform in [0, 1), so the accent palette is picked about 40% of the time
        // and the neutral one about 60%.
        if (chance >= 0.6) {
            colors = context.getResources().getIntArray(R.array.note_accent_colors);
        } else {
            colors = context.getResources().getIntArray(R.array.note_neutral_colors);
        }
        return colors[(int) (Math.random() * colors.length)];
    }

    public static Boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";
        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // Minutes come from what is left after whole hours, and seconds from what is left after
        // whole minutes; leftover milliseconds are dropped. So 3,909,000 ms gives 1 h, 5 min, 9 s
        // and the string 1:05:09, while 65,000 ms gives 1:05.
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        // Minutes are zero-padded only after hours, as in 1:05:09.
        if (hours > 0 && minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutesString + ":" + secondsString;
        return finalTimerString;
    }

    private static final char[] charKey =
            {'k', 'e', 'y', '_', 'p', 'l', 'a', 'c', 'e', 'h', 'o', 'l', 'd'};

    public static EncryptDataModel encryptString(Context context) {
        EncryptDataModel modelEncript = new EncryptDataModel();
        // Clearing first makes the check below always true, so the key is rebuilt from charKey on
        // every signing call.
        key = "";
        try {
            if (key.equals("")) {
                for (int i = 0; i < charKey.length; i++)
                    key += charKey[i];
            }

            UserModel userModel = new UserModel();
            userModel.getUserInfo(context);

            // randomNumberLower excludes its upper bound, so rand is a seven-digit number from
            // 1,000,000 to 9,999,998, and lengthRand lies between 10 and 19.
            int rand = randomNumberLower(1000000, 9999999);
            int lengthRand = randomNumberLower(10, 20);

            modelEncript.setRandKey(rand);
            modelEncript.setFlag(lengthRand);
            modelEncript.setUserId(userModel.getUserId());

            // The decimal rand is inserted into the access token at index lengthRand, and the key
            // is appended. With token abcdefghijklmnopqrst, rand 1234567 and lengthRand 10, the
            // hashed text is abcdefghij1234567klmnopqrst followed by the key.
            String input = getEndString(userModel.getAccessToken(), key, rand, lengthRand);

            modelEncript.setEncryptData(Util.encryptMD5(input));

        } catch (Exception e) {
            // A null token or one shorter than lengthRand lands here. The model is still returned,
            // possibly with rand, flag and user id set but without encrypted data.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            ps.flush();
            Log.e("err", new String(baos.toByteArray()));
            key = "";
        }

        return modelEncript;
    }

    /**
     * Symmetric XOR coding: each character is XORed with the key character at the same position
     * modulo the key length, so running the result through again restores the input. A null input
     * gives an empty string.
     */
    public static String encryptString(String input) {
        String out = "";

        if (input != null) {
            StringBuffer str = new StringBuffer(input);
            try {
                if (key.equals("")) {
                    for (int i = 0; i < charKey.length; i++)
                        key += charKey[i];
                }
                int lenStr = input.length();
                int lenKey = key.length();
                for (int i = 0, j = 0; i < lenStr; i++, j++) {
                    // Wraps the key index, so with the 13-character key the 14th input character
                    // reuses key character 0.
                    if (j >= lenKey) j = 0;
                    str.setCharAt(i, (char) (input.charAt(i) ^ key.charAt(j)));
                }
            } catch (Exception e) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(baos);
                e.printStackTrace(ps);
                ps.flush();
                Log.e("err", new String(baos.toByteArray()));
            }
            out = str.toString();
        }
        return out;
    }

    public static String encryptMD5(String input) {
        String encrypted = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zero
            // digits, which the loop below restores so the result is always 32 hex characters.
            BigInteger number = new BigInteger(1, messageDigest);
            encrypted = number.toString(16);

            while (encrypted.length() < 32) encrypted = "0" + encrypted;

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return encrypted;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static int randomNumberLower(int low, int high) {
        // Returns a value in [low, high); high must exceed low or nextInt throws.
        return RANDOM.nextInt(high - low) + low;
    }

    public static String addTostring(String input, String key, int rand) {
        // Inserts key into input at index rand, which must lie between 0 and the input length; for
        // example, addTostring("abcd", "XY", 2) gives abXYcd.
        return input.substring(0, rand) + key + input.substring(rand, input.length());
    }

    public static String getEndString(String token, String appSecret, int rand, int lengthRand) {
        // Argument order matters here: rand becomes the inserted text and lengthRand the insert
        // position, and appSecret is then appended at the end.
        String rsString = addTostring(token, rand + "", lengthRand);
        return rsString + appSecret;
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1; closing both streams is left to the caller.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static Boolean checkStringIsNull(String input) {
        // A whitespace-only string does not count as empty here, so it gives false.
        if (input == null || input.equalsIgnoreCase("")) {
            return true;
        }
        return false;
    }

    public static void showShortToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showShortToast(Context context, int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Blocking GET, so on Android it must run off the main thread. Any failure, including an HTTP
     * error status that makes getInputStream throw, is logged and gives an empty string.
     */
    public static String getJsonString(String jsonUrl) {

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        String result = "";
        try {
            URL url = new URL(jsonUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(true);
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");

            // Only the connect timeout is set; reading has no timeout of its own here.
            urlConnection.setConnectTimeout(1000 * 15);

            // READ THE RETURNED JSON
            inputStream = urlConnection.getInputStream();
            // No charset is given, so the platform default decodes the body. readLine strips line
            // breaks, and the lines are joined with none in between.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            result = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Copies every top-level asset whose file does not yet exist in the external folder, so
     * existing files are never overwritten. Returns true only when the database asset was copied
     * during this call, so a later call after a successful copy returns false.
     */
    public static Boolean copyMusicAssets(Context context) {

        Boolean isCreated = false;

        String folderFullPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + UrlHelper.DB_FOLDER_NAME;

        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("copyAssets Failed .", e.toString());
        }

        //create new folder if not exist.
        File newDirect = new File(folderFullPath);
        if (!newDirect.exists()) {
            Boolean bresult = newDirect.mkdirs();//If there is no folder it will be created
            Log.e("Create direct " + bresult, "========================================");
        } else {
            Log.e("Createed direct ", "========================================");
        }

        // copy every asset that is not yet in the external folder
        for (String filename : files) {
            if (!filename.contains("\\")) {
                if (!new File(folderFullPath + filename).exists()) {
                    try {
                        InputStream in = assetManager.open(filename);
                        File outFile = new File(folderFullPath + filename);
                        OutputStream out = new FileOutputStream(outFile);
                        copyFile(in, out);
                        in.close();
                        out.flush();
                        out.close();
                        if (filename.equalsIgnoreCase(UrlHelper.DB_NAME + ".db")) {
                            Log.e("copyAssets ok", "da coppy");
                            isCreated = true;
                        }

                    } catch (IOException e) {
                        Log.e("copyAssets Failed " + filename, e.toString());
                    }
                    Log.e("copyAssets", "Finish copy " + isCreated);
                }
            }
        }
        return isCreated;
    }
}
