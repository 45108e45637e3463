/*
 * Decrypts a file with DES through one shared instance. The private constructor derives a single
 * key when the class loads, and decryptFile streams the source through a CipherInputStream into
 * the destination file. Errors after the argument checks are printed, not rethrown.
 */
package com.video.family.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesFileDecryptor {

    private static final DesFileDecryptor instance = new DesFileDecryptor();

    /**
     * Built once by the constructor and reused by every decryptFile call; it stays null if key
     * generation throws.
     */
    private Key cipherKey = null;

    private DesFileDecryptor() {
        try {
            SecretKeyFactory e = SecretKeyFactory.getInstance("DES");
            cipherKey = e.generateSecret(new DESKeySpec("".getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static DesFileDecryptor getInstance() {
        return instance;
    }

    /**
     * The null and existence checks throw RuntimeException before any stream is opened;
     * FileOutputStream then creates destFile or truncates it.
     */
    public void decryptFile(File srcFile, File destFile) {

        if(srcFile == null || !srcFile.exists()) {
            throw new RuntimeException("srcFile is null or not exist!");
        }

        if(destFile == null) {
            throw new RuntimeException("destFile is null");
        }

        FileInputStream fis = null;
        CipherInputStream cis = null;
        FileOutputStream os = null;

        try {
            // A new Cipher is made on each call because Cipher objects hold state and the
            // decryptor instance is shared; "DES" alone selects the provider's default mode and
            // padding.
            Cipher e = Cipher.getInstance("DES");
            e.init(Cipher.DECRYPT_MODE, cipherKey);
            fis = new FileInputStream(srcFile);
            os = new FileOutputStream(destFile);
            cis = new CipherInputStream(fis, e);

            byte[] buffer = new byte[2048];
            int len = -1;

            // Each read returns decrypted bytes, and padding on the final block is handled when
            // the underlying file stream ends.
            while((len = cis.read(buffer)) != -1 ) {
                os.write(buffer, 0, len);
            }

            os.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            closeQuietly(cis, fis, os);
        }
    }

    /**
     * Closes each non-null argument in the order given; one try surrounds the loop, so the first
     * IOException ends the loop and is swallowed.
     */
    private void closeQuietly(Closeable... closeables) {
        if(closeables != null) {
            try {
                for(Closeable c : closeables) {
                    if(c != null ) {
                        c.close();
                    }
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

}
