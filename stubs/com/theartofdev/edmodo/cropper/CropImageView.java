// Stand-in for the Android-Image-Cropper library's view: only the guidelines option the app names.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
