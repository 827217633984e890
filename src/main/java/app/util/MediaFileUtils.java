/*
 * File helpers for media. They compute and compare a file's MD5 digest, and copy packed media from
 * downloads or from bundled assets. They also empty the audio directory and restore stored files,
 * either by AES decryption with a string key or through ByteCodec. Streams are read in fixed-size
 * chunks, and each method opens its own streams.
 */
package app.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import codec.ByteCodec;

public abstract class MediaFileUtils
{
    /**
     * These are shared mutable statics. keyCharset is the charset that decryptFile uses to turn a
     * key string into bytes.
     */
    public static class CryptoConstants {
        public static String encryptionKey = "_3k0araknuf1dim_";
        public static String keyCharset = "UTF-8";
    }

    public static String computeMd5(File updateFile) {
        MessageDigest digest;
        String nullLogText = "Exception while getting digest";
        try {
            digest = MessageDigest.getInstance("MD5");
            // The message is reassigned once the digest exists, so each catch logs the step that
            // failed.
            nullLogText = "Exception while getting FileInputStream";
            InputStream is;
            try {
                is = new FileInputStream(updateFile);
            } catch (FileNotFoundException exception) {
                Log.e("MD5", nullLogText, exception);
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            try {
                // Reading stops at a result of zero or less. Since read on a non-empty buffer
                // returns at least one byte until end of input, every byte is hashed.
                while ((read = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
                byte[] md5sum = digest.digest();
                // Signum 1 makes the 16 digest bytes a non-negative number, and the hex form drops
                // leading zeros. For example, a digest starting with 0x0a gives 31 hex digits, so
                // padding adds one leading 0.
                BigInteger bigInt = new BigInteger(1, md5sum);
                String output = bigInt.toString(16);
                // Fill to 32 chars
                output = String.format("%32s", output).replace(' ', '0');
                return output;
            } catch (IOException e) {
                // Read errors are rethrown unchecked, while the missing-file and missing-algorithm
                // cases return null instead.
                throw new RuntimeException(
                        "Unable to process file for MD5", e);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("MD5", "Exception on closing MD5 input stream", e);
                }
            }
        } catch (NoSuchAlgorithmException exception1) {
            Log.e("MD5", nullLogText, exception1);
            return null;
        }
    }

    public static boolean copyEncryptedMidi(String midiPath, String destinationPath, boolean isDownloaded, Activity activity) throws IOException
    {
        InputStream myInput;
        Log.e("isDownloaded", String.valueOf(isDownloaded));

        if (isDownloaded) {
            // A downloaded path is used directly when it contains a slash, and otherwise is
            // resolved inside downloadsDir. Bundled files come from assets under audio/. The
            // packed extension is appended in every case, so "song" opens downloadsDir plus
            // "/song" plus the extension.
            if (midiPath.contains("/")) {
                myInput = new FileInputStream(midiPath + ".galvato2");
            } else {
                myInput = new FileInputStream(StoragePaths.downloadsDir + "/" + midiPath + ".galvato2");
            }
        } else {
            myInput = activity.getAssets().open("audio/" + midiPath + ".galvato2");
        }

        // Bytes are copied unchanged in 8 KB chunks. The method returns true on success and
        // otherwise throws IOException.
        FileOutputStream myOutputStream = new FileOutputStream(destinationPath);
        final byte[] inputBytes = new byte[8192];
        int length;
        while ((length = myInput.read(inputBytes)) != -1) {
            myOutputStream.write(inputBytes, 0, length);
        }
        myInput.close();
        myOutputStream.close();
        return true;
    }

    public static boolean copyMidiFile(String midiPath, String destinationPath, boolean isDownloaded, Activity activity) throws IOException
    {
        InputStream myInput;
        Log.e("isDownloaded", String.valueOf(isDownloaded));

        if (isDownloaded) {
            // Unlike copyEncryptedMidi, a downloaded path is always placed under downloadsDir,
            // even when it contains a slash.
            myInput = new FileInputStream(StoragePaths.downloadsDir + "/" + midiPath + ".galvato");
        } else {
            myInput = activity.getAssets().open("audio/" + midiPath + ".galvato");
        }

        FileOutputStream myOutputStream = new FileOutputStream(destinationPath);
        final byte[] inputBytes = new byte[8192];
        int length;
        while ((length = myInput.read(inputBytes)) != -1) {
            myOutputStream.write(inputBytes, 0, length);
        }
        myInput.close();
        myOutputStream.close();
        return true;
    }

    public static boolean verifyMd5(String md5, File updateFile) {
        // An empty expected digest or a null file fails at once. The comparison ignores case, so
        // uppercase hex also matches.
        if (TextUtils.isEmpty(md5) || updateFile == null) {
            Log.e("MD5", "MD5 string empty or updateFile null");
            return false;
        }

        String calculatedDigest = computeMd5(updateFile);
        if (calculatedDigest == null) {
            Log.e("MD5", "calculatedDigest null");
            return false;
        }

        Log.v("MD5", "Calculated digest: " + calculatedDigest);
        Log.v("MD5", "Expected digest: " + md5);

        return calculatedDigest.equalsIgnoreCase(md5);
    }

    public static File prepareAudioDirectory()
    {
        //Empties the audio directory, creating it if it is missing
        File audioDirectory = new File(StoragePaths.audioDir);

        // A missing directory, or a path whose listing is null such as a plain file, leads to
        // mkdirs. Otherwise only its direct entries are deleted, and a non-empty subdirectory
        // stays because delete fails on it.
        if(!audioDirectory.exists() || audioDirectory.listFiles() == null)
        {
            audioDirectory.mkdirs();
        }
        else{
            for (File file : audioDirectory.listFiles())
            {
                file.delete();
            }
        }

        return audioDirectory;
    }

    public static void decryptFile(String key, String srcFilePath, String destFilePath)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        FileInputStream fis = new FileInputStream(srcFilePath);
        FileOutputStream fos = new FileOutputStream(destFilePath);
        // The key string's bytes in keyCharset form the AES key, so they must be 16, 24 or 32
        // bytes long. The bare "AES" transformation uses the provider's default mode and padding.
        SecretKeySpec sks = new SecretKeySpec(key.getBytes(CryptoConstants.keyCharset), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        CipherInputStream cis = new CipherInputStream(fis, cipher);
        byte[] b = new byte[8];
        int i;

        // Decrypted bytes are copied in 8-byte chunks until the cipher stream reports end of
        // input.
        while ((i = cis.read(b)) != -1)
        {
            fos.write(b, 0, i);
        }

        fos.flush();
        fos.close();
        cis.close();
    }

    public static void decodeFile(String inputpath, String outputpath) throws IOException
    {
        File file = new File(inputpath);
        // The whole file is read into memory at once, so its length must fit in an int.
        byte[] b = new byte[(int) file.length()];
        BufferedInputStream bfis = new BufferedInputStream(new FileInputStream(file));
        DataInputStream dis = new DataInputStream(bfis);
        dis.readFully(b);
        dis.close();

        final byte[] midiZip = ByteCodec.decode(b, 0);
        // The decoded array is handed to unscramble and then written out as is; no return value is
        // taken from it.
        ByteCodec.unscramble(midiZip);

        FileOutputStream myOutputStream = new FileOutputStream(outputpath);
        myOutputStream.write(midiZip);
        myOutputStream.close();
    }
}
