package com.dalrelor.getpicture.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's file helpers: folder and file choice through the system document picker (handing back a
 * file system path), and plain file operations on paths.
 */
public final class JKFile {
    public interface JKChoiceListener {
        void FinishChoice(String tPath);
    }

    private static int sRequests;

    private JKFile() {
    }

    /** Lets the user pick a folder; the listener gets its path, or nothing when the choice is cancelled. */
    public static void ChoiceFolderPath(Activity activity, JKChoiceListener listener) {
        choose(activity, true, listener);
    }

    /** Lets the user pick a file; the listener gets its path, or nothing when the choice is cancelled. */
    public static void ChoiceFilePath(Activity activity, JKChoiceListener listener) {
        choose(activity, false, listener);
    }

    private static void choose(Activity activity, boolean folder, JKChoiceListener listener) {
        if (!(activity instanceof ComponentActivity)) return;
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        String key = "JKFile" + (++sRequests);
        if (folder) {
            ActivityResultLauncher<Uri> launcher = ((ComponentActivity) activity).getActivityResultRegistry()
                    .register(key, new ActivityResultContracts.OpenDocumentTree(), uri -> {
                        holder[0].unregister();
                        if (uri != null) listener.FinishChoice(toPath(uri, DocumentsContract.getTreeDocumentId(uri)));
                    });
            holder[0] = launcher;
            launcher.launch(null);
        } else {
            ActivityResultLauncher<String[]> launcher = ((ComponentActivity) activity).getActivityResultRegistry()
                    .register(key, new ActivityResultContracts.OpenDocument(), uri -> {
                        holder[0].unregister();
                        if (uri != null) listener.FinishChoice(toPath(uri, DocumentsContract.getDocumentId(uri)));
                    });
            holder[0] = launcher;
            launcher.launch(new String[]{"*/*"});
        }
    }

    /** A document id "primary:Download/x" is a path on the shared storage, "raw:/x" a plain path, "ID:x" one on volume ID. */
    private static String toPath(Uri uri, String documentId) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        int colon = documentId.indexOf(':');
        String volume = colon < 0 ? documentId : documentId.substring(0, colon);
        String rest = colon < 0 ? "" : documentId.substring(colon + 1);
        if ("raw".equals(volume)) return rest;
        File root = "primary".equalsIgnoreCase(volume) ? Environment.getExternalStorageDirectory() : new File("/storage/" + volume);
        return rest.isEmpty() ? root.getPath() : new File(root, rest).getPath();
    }

    /** Creates the folders of a path up to its last '/'. */
    public static void CreateDir(String path) {
        int slash = path.lastIndexOf('/');
        if (slash > 0) new File(path.substring(0, slash)).mkdirs();
    }

    /** isDir: the path is a folder and is created itself; otherwise only the folders holding the file. */
    public static void CreateDir(String path, boolean isDir) {
        if (isDir) new File(path).mkdirs();
        else CreateDir(path);
    }

    /** Writes the stream into the file and closes it. */
    public static boolean WriteFile(String path, InputStream input) {
        try (InputStream in = input; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean DeleteFile(String path) {
        return new File(path).delete();
    }

    public static long GetFileSize(String path) {
        return new File(path).length();
    }

    public static String GetFileName(String path) {
        return new File(path).getName();
    }
}
