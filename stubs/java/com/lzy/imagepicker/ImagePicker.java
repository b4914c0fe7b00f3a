// Stand-in for com.lzy.imagepicker (not served here): the picker's process-wide settings.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final int RESULT_CODE_ITEMS = 1004;

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() { return INSTANCE; }
    public void setImageLoader(ImageLoader loader) { imageLoader = loader; }
    public ImageLoader getImageLoader() { return imageLoader; }
    // The app asks for one picture, uncropped, without the camera: all this picker does.
    public void setMultiMode(boolean multiMode) { }
    public void setCrop(boolean crop) { }
    public void setShowCamera(boolean showCamera) { }
}
