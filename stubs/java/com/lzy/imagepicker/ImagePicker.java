// Stand-in for com.lzy.imagepicker (not served here): the picker's process-wide settings.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final int RESULT_CODE_ITEMS = 1004;

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;
    private boolean showCamera = true;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() { return INSTANCE; }
    public void setImageLoader(ImageLoader loader) { imageLoader = loader; }
    public ImageLoader getImageLoader() { return imageLoader; }
    public void setMultiMode(boolean multiMode) { this.multiMode = multiMode; }
    public void setSelectLimit(int limit) { selectLimit = limit; }
    public void setCrop(boolean crop) { this.crop = crop; }
    public void setShowCamera(boolean showCamera) { this.showCamera = showCamera; }
}
