/*
 * Thin fluent wrapper over the cropper library's CropImage builder: of() fixes the source and
 * output file, asSquare() optionally locks the ratio to 1:1, and start() launches the crop
 * activity. The static getters then read the result intent in onActivityResult.
 */
package net.talrolor.panic.button.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Builder for a crop into a given file, handed on to the image cropper.
 */
public class Crop {

    private final CropImage.ActivityBuilder builder;

    private Crop(Uri source, Uri destination) {
        builder = CropImage.activity(source).setOutputUri(destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        builder.setAspectRatio(1, 1);
        return this;
    }

    public void start(Activity activity) {
        builder.start(activity);
    }

    public static Uri getOutput(Intent result) {
        return CropImage.getActivityResult(result).getUri();
    }

    public static Throwable getError(Intent result) {
        return CropImage.getActivityResult(result).getError();
    }
}
