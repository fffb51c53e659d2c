/*
 * Keeps image-picker results across activity restarts and makes resized copies of picked images.
 * Results go into one private SharedPreferences file, which clearSavedState wipes as a whole.
 * resizeImage reads only the image bounds, fits the requested maxima while keeping the aspect
 * ratio, decodes the image and hands it to saveBitmap, which scales it, compresses it and writes
 * it under the cache directory; Exif data is then copied to the new file.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public final class ImagePickerHelper {
    public final Context context;

    public ImagePickerHelper(Activity activity, ExifHelper exifHelper) {
        this.context = activity;
    }

    public ImagePickerHelper(Activity activity) {
        this.context = activity;
    }

    public void saveResult(String str, String str2, ArrayList arrayList) {
        // Only non-null arguments are written, so a call never erases an earlier value; paths go
        // in as a set, so duplicates and order are lost.
        SharedPreferences.Editor editorEdit = this.context.getSharedPreferences("flutter_image_picker_shared_preference", 0).edit();
        if (arrayList != null) {
            editorEdit.putStringSet("flutter_image_picker_image_path", new HashSet(arrayList));
        }
        if (str != null) {
            editorEdit.putString("flutter_image_picker_error_code", str);
        }
        if (str2 != null) {
            editorEdit.putString("flutter_image_picker_error_message", str2);
        }
        editorEdit.apply();
    }

    public void clearSavedState() {
        this.context.getSharedPreferences("flutter_image_picker_shared_preference", 0).edit().clear().apply();
    }

    public String resizeImage(String str, Double d, Double d2, int i) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled here; no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        float f = options.outWidth;
        float f2 = options.outHeight;
        Results.checkDimension(f, "width");
        Results.checkDimension(f2, "height");
        // Android reports -1 when the file cannot be decoded, and the original path is then
        // returned.
        if (f == -1.0f || f2 == -1.0f) {
            return str;
        }
        // No size limits and a quality of 100 or more leave nothing to do, so no copy is made.
        if (d == null && d2 == null && i >= 100) {
            return str;
        }
        try {
            String[] strArrSplit = str.split("/");
            // The last path segment names the output, written as scaled_ plus that name.
            String str2 = strArrSplit[strArrSplit.length - 1];
            double d3 = f;
            double d4 = f2;
            double d5 = d3 / d4;
            boolean z = d != null;
            boolean z2 = d2 != null;
            // Each limit is rounded and capped at the original size, so images only shrink.
            double dMin = z ? Math.min(d3, Math.round(d.doubleValue())) : d3;
            double dMin2 = z2 ? Math.min(d4, Math.round(d2.doubleValue())) : d4;
            boolean z3 = z && d.doubleValue() < d3;
            boolean z4 = z2 && d2.doubleValue() < d4;
            if (z3 || z4) {
                // Keep the original aspect ratio within the requested bounds
                double d6 = dMin2 * d5;
                double d7 = dMin / d5;
                // E.g. 4000x3000 with max width 1000 gives ratio 1.333 and d7 = 750, not above
                // 3000, so the result is 1000x750; adding max height 500, 750 exceeds it and the
                // width becomes round(500 x 1.333) = 667, giving 667x500.
                if (d7 > dMin2) {
                    dMin = Math.round(d6);
                } else {
                    dMin2 = Math.round(d7);
                }
            }
            float f3 = (float) dMin;
            float f4 = (float) dMin2;
            Results.checkDimension(f3, "width");
            Results.checkDimension(f4, "height");
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            int targetWidth = (int) f3;
            int targetHeight = (int) f4;
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            int sampleSize;
            if (outHeight <= targetHeight && outWidth <= targetWidth) {
                sampleSize = 1;
            } else {
                int halfHeight = outHeight / 2;
                int halfWidth = outWidth / 2;
                for (sampleSize = 1; halfHeight / sampleSize >= targetHeight && halfWidth / sampleSize >= targetWidth; sampleSize *= 2) {
                }
            }
            sampleOptions.inSampleSize = sampleSize;
            Bitmap bitmapDecodeFile = BitmapFactory.decodeFile(str, sampleOptions);
            if (bitmapDecodeFile == null) {
                return str;
            }
            File bitmap = saveBitmap(bitmapDecodeFile, (double) f3, (double) f4, i, str2);
            String path = bitmap.getPath();
            try {
                // A failed Exif copy is only logged; the resized path is still returned.
                ExifHelper.copyExif(new FilePath(str), new FilePath(path));
            } catch (Exception e) {
                Log.e("ImageResizer", "Error preserving Exif data on selected image: " + e);
            }
            return bitmap.getPath();
        } catch (IOException e2) {
            CompletionPrefixChecker.rethrowAsRuntime(e2);
            return null;
        }
    }

    public File saveBitmap(Bitmap bitmap, Double d, Double d2, int i, String str) throws IOException {
        // Scales without filtering, using the integer part of each dimension.
        Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, d.intValue(), d2.intValue(), false);
        String strConcat = Formats.concat("/scaled_", str);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Images with alpha stay PNG and the rest become JPEG; the quality, 0 to 100, only affects
        // JPEG.
        Bitmap.CompressFormat compressFormat = bitmapCreateScaledBitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        if (compressFormat == Bitmap.CompressFormat.PNG) {
            Log.d("ImageResizer", "image_picker: compressing is not supported for type PNG. Returning the image with original quality");
        }
        bitmapCreateScaledBitmap.compress(compressFormat, i, byteArrayOutputStream);
        File file = new File(this.context.getCacheDir(), strConcat);
        // Creates the cache subdirectory if it is missing; a scaled file with the same name is
        // overwritten.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
        }
        return file;
    }
}
