/*
 * Handles images and files on external storage. It reads and writes JPEG bitmaps under the storage
 * root, Base64-encodes bitmaps, creates folders, deletes files and copies an asset folder into an
 * empty external folder. Errors are caught and printed or logged, not thrown. So callers learn of
 * failure only from a null bitmap or a false result, and some methods give no sign at all.
 */
package com.quatatra.jti.Horeca.Handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandler {
    /**
     * Reads from storage root + "/" + FileName. It returns null when opening fails, because the
     * FileNotFoundException is caught, or when BitmapFactory cannot decode the data.
     */
    public Bitmap bitmapFromExternalSorageFile(String FileName) {
        Bitmap bitmap = null;
        String extStorageDirectory = android.os.Environment.getExternalStorageDirectory().getPath();
        InputStream in = null;

        try {
            in = new FileInputStream(extStorageDirectory + "/" + FileName);

            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes a JPEG at quality 100 to the storage root and replaces any existing file of that
     * name. It returns FileName whether or not the write worked, so the result does not signal
     * success.
     */
    public String bitmapToExternalSorage(String FileName, Bitmap bitmap) {
        String extStorageDirectory = android.os.Environment.getExternalStorageDirectory().getPath();
        File file = new File(extStorageDirectory, FileName);
        OutputStream outStream = null;

        try {
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FileName;
    }

    public String encodeTobase64(Bitmap image) {
        // Base64.DEFAULT wraps the output with line breaks, so the string spans several lines for
        // any sizable image.
        return Base64.encodeToString(encodeToByte(image), Base64.DEFAULT);
    }

    public byte[] encodeToByte(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole JPEG is built in memory before the array is returned.
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * No separator is added between the root and FolderName, so FolderName must start with "/".
     * For a root R, "/Photos" gives R/Photos, while "Photos" gives RPhotos.
     */
    public boolean createFolderIfNotExistOnExternalSorage(String FolderName) {
        String extStorageDirectory = android.os.Environment.getExternalStorageDirectory().getPath();

        File dir = new File(extStorageDirectory + FolderName);
        if (!dir.exists()) {
            // mkdir creates only the last level, so the parent must already exist; its result is
            // not checked.
            dir.mkdir();
        }
        // True when the path exists afterwards, including when it existed before, and also when it
        // is a plain file rather than a folder.
        return dir.exists();
    }
    public void deleteFile(String FilePath){

        // FilePath is used as given, not joined to the storage root. A missing file is a no-op,
        // and the delete result is ignored.
        File file = new File(FilePath);
        if (file.exists()) {
            file.delete();
        }
    }
        /**
         * ExternalFolderPath is also joined to the root with no separator, so it needs a leading
         * "/". This method never creates the folder.
         */
        public void CopyFolderFromInternalToExternal(Context context, String AssetFolderPath, String ExternalFolderPath)
    {

        try {
            String CurrentFolderPath = android.os.Environment.getExternalStorageDirectory().getPath();

            File dir = new File(CurrentFolderPath + ExternalFolderPath);
            String[] assetFilesList = context.getAssets().list(AssetFolderPath);
            // copy only into an existing, empty folder
            if (dir.list() != null && dir.list().length == 0) {
                for (String f : assetFilesList) {
                    final InputStream in = context.getAssets().open(AssetFolderPath + "/" + f);
                    File outFile = new File(dir.getPath() + "/" + f);
                    OutputStream out = new FileOutputStream(outFile);
                    try {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            // Writes only the bytes just read. A 2500-byte asset goes out as
                            // chunks of 1024, 1024 and 452 bytes.
                            out.write(buffer, 0, read);
                        }
                        out.flush();
                    } finally {
                        in.close();
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            // A failure part-way through can leave some files copied.
            Log.w("FileHandler", "Error Msg:" + e.getMessage());
        }
        }
}
