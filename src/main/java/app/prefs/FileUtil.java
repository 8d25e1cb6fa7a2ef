/*
 * Provides a null-to-empty string helper and a recursive cleaner that deletes every file under a
 * directory. The cleaner defaults to the app cache directory and leaves the directories themselves
 * in place.
 */
package app.prefs;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static String nullToEmpty(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    public static void clearDirectory(Context context, File dir) {
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            return;
        }
        // listFiles returns null for a non-directory or an I/O error. The resulting exception
        // lands in the catch below, which also skips the remaining entries at this level.
        File[] files = dir.listFiles();
        // failures, including an unreadable directory, are ignored
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    clearDirectory(context, files[i]);
                } else {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
        }
    }
}
