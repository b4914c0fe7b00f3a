/*
 * Plugs Glide into the lzy ImagePicker as its image loader and opens the picker's grid screen for
 * a single image. pickOnePicture installs this loader on the shared ImagePicker instance before
 * starting the activity, so the grid draws its thumbnails through displayImage.
 */
package tw.com.belsanex.Yzucems.Chat.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.ui.ImageGridActivity;

import tw.com.belsanex.Yzucems.R;

public class GlideImagePickerLoader implements ImageLoader {

    /**
     * Opens the picker for one picture, uncropped and without the camera. The choice comes back to
     * the activity's onActivityResult under requestCode.
     */
    public static void pickOnePicture(Activity activity, int requestCode) {
        // The picker is a shared instance, so these settings replace whatever another screen
        // configured before.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImagePickerLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(false);
        imagePicker.setShowCamera(false);
        activity.startActivityForResult(new Intent(activity, ImageGridActivity.class), requestCode);
    }


    /**
     * The requested width and height are not used, and one drawable stands in while loading, on
     * error and for a null path.
     */
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        RequestOptions options = new RequestOptions().error(R.mipmap.image).placeholder(R.mipmap.image).fallback(R.mipmap.image);
        Glide.with(activity).load(path).apply(options).into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        RequestOptions options = new RequestOptions();
        Glide.with(activity).setDefaultRequestOptions(options).load(path).into(imageView);
    }

    @Override
    public void clearMemoryCache() {

    }
}
