// Stand-in for the Album image picker (1.x API): album(activity)...start(requestCode) opens the
// system image picker (ACTION_GET_CONTENT, image/*; several images when selectCount > 1) and
// parseResult reads the picked images back from the result intent as file paths, as 1.x did.
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Album {

    /** The app that started the picker: parseResult reads content: uris through it. */
    private static Context sContext;

    public static Builder album(Activity activity) {
        sContext = activity.getApplicationContext();
        return new Builder(activity);
    }

    /** The picked images as file paths: a content: uri is copied into the cache dir first. */
    public static ArrayList<String> parseResult(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (data == null) {
            return paths;
        }
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    paths.add(toPath(uri));
                }
            }
        } else if (data.getData() != null) {
            paths.add(toPath(data.getData()));
        }
        return paths;
    }

    private static String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (InputStream in = sContext.getContentResolver().openInputStream(uri)) {
            File file = File.createTempFile("album", ".jpg", sContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (IOException e) {
            return uri.toString();
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private String mTitle;
        private int mSelectCount = 1;

        Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder selectCount(int count) {
            mSelectCount = count;
            return this;
        }

        /** Part of the 1.x API; the system picker lays out its own grid, so the count is not used. */
        public Builder columnCount(int count) {
            return this;
        }

        /** Part of the 1.x API; the system picker has its own sources, so this is not used. */
        public Builder camera(boolean camera) {
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The system picker cannot cap the number of picks, so unlike the library a
            // selectCount above 1 allows any number of images.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mSelectCount > 1);
            if (mTitle != null) {
                intent.putExtra(Intent.EXTRA_TITLE, mTitle);
            }
            mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
