package com.velnelia.language.e2l.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetHelper {
    public static final String IMAGE_DIR = "image";
    /**
     * Path relative to the assets root.
     */
    public static final String IMAGE_DEFAULT_THUMBNAIL = IMAGE_DIR + "/" + "default-thumbnail_ejn.jpg";

    /**
     * get a bitmap from a given asset filepath
     * @param context context used to open the assets
     * @param filepath path of the image inside the assets
     * @return the decoded bitmap, or null if the asset could not be read
     */
    public static Bitmap getImageBitmap(Context context, String filepath) {
        // Returns null both when the asset cannot be opened and when the stream cannot be decoded.
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = assetManager.open(filepath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getDefaultThumbnail(Context context) {
        return getImageBitmap(context, IMAGE_DEFAULT_THUMBNAIL);
    }

}
