/*
 * Packs files into a flat zip archive, extracts an archive into a directory, and computes a file's
 * MD5 as lowercase hex. zip names each entry after the text following the last '/' of its path,
 * and on failure it closes its streams and deletes the partial archive. unzip canonicalises each
 * entry's path and rejects any that falls outside the target directory before it creates folders
 * and writes. Both zip and unzip print exceptions and swallow them instead of throwing, and md5
 * returns an empty string on any error.
 */
package me.galrara.utils.io;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Size in bytes of the shared copy buffer and of each BufferedInputStream.
     */
    private static final int BUFFER = 8192;

    public static void zip(String[] _files, String zipFileName)
    {
        try
        {
            BufferedInputStream FileInput = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            try
            {
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++)
            {
                Log.v("Compress", "Adding: " + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);
                FileInput = new BufferedInputStream(fi, BUFFER);
                // Only the name after the last '/' is kept. Two inputs with the same file name in
                // different folders therefore give duplicate entry names, which ZipOutputStream
                // rejects with a ZipException that triggers the cleanup below. A path with no '/'
                // keeps its whole text, because lastIndexOf returns -1 and -1 + 1 is 0.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i]
                        .lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = FileInput.read(data, 0, BUFFER)) != -1)
                {
                    out.write(data, 0, count);
                }
                // Each input is closed once its data is copied. The entry itself is closed by the
                // next putNextEntry or by out.close.
                FileInput.close();
            }

            out.close();
            } catch (Exception e)
            {
                try
                {
                    if (FileInput != null)
                        FileInput.close();
                } catch (Exception ignored)
                {
                }
                try
                {
                    out.close();
                } catch (Exception ignored)
                {
                }
                // Deletes the half-written archive so no truncated zip is left behind, then
                // rethrows to the outer handler, which only prints the exception.
                new File(zipFileName).delete();
                throw e;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void unzip(String zipFile, String location)
    {
        int size;

        dirChecker(location);
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(
                    zipFile));
            try {
                String basePath = new File(location).getCanonicalPath();
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    // Entry names are appended to location by plain concatenation, so location
                    // must end with a separator. With "out/", entry "a.txt" becomes "out/a.txt".
                    // With "out", it becomes "outa.txt", which fails the isInside check and aborts
                    // the extraction.
                    String path = location + ze.getName();

                    // An entry such as "../x", whose canonical path escapes the base directory,
                    // stops the whole extraction with an IOException.
                    if (!isInside(basePath, new File(path))) {
                        throw new IOException("Entry is outside of the target dir: "
                                + ze.getName());
                    }

                    if (ze.isDirectory()) {
                        dirChecker(path);
                    } else {
                        // Parent folders are created here because an archive may list a file
                        // before its directory entry, or without one.
                        File parent = new File(path).getParentFile();
                        if (parent != null)
                            dirChecker(parent.getPath());
                        FileOutputStream fout = new FileOutputStream(path,
                                false);
                        try {
                            // Copies one byte per read call; read returns -1 at the end of the
                            // current entry, not at the end of the archive.
                            while ((size = zin.read()) != -1)
                                fout.write(size);
                            zin.closeEntry();
                        }

                        finally {
                            fout.close();
                        }
                    }

                }
            }

            finally {
                zin.close();
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /*
     * Creates the directory, including any missing parent directories, if it
     * does not exist yet.
     */
    private static void dirChecker(String dir)
    {
        File f = new File(dir);

        if (!f.isDirectory())
        {
            f.mkdirs();
        }
    }

    private static boolean isInside(String basePath, File target) throws IOException
    {
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/outer" from counting as inside
        // "/data/out".
        String prefix = basePath.endsWith(File.separator)
                ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    public static String md5(String filePath)  {
        InputStream fis = null;
        try {
            fis = new FileInputStream(filePath);

            byte[] buffer = new byte[BUFFER];

            MessageDigest md = MessageDigest.getInstance("MD5");
            int numRead = 0;

            // Loops until read reports -1, and the numRead > 0 check skips empty reads.
            while (numRead != -1) {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    md.update(buffer, 0, numRead);
                }
            }

            byte[] bytes = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b: bytes) {
                // Masking with 0xFF maps the signed byte to 0 to 255, and the padding loop keeps
                // two digits per byte, so 0x0A gives "a", which is padded to "0a".
                String hex = Integer.toHexString(b & 0xFF);

                //append zero to ensure two characters
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }

                sb.append(hex);
            }

            return sb.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after an exception, so an empty string marks failure.
        return "";

    }
}
