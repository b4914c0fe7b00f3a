// Stand-in for com.lzy.imagepicker (not served here): a code-built screen listing the device's picture files
// (Pictures and DCIM, newest first); tapping one returns it as a one-item ArrayList<ImageItem>.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageGridActivity extends Activity {
    private static final int COLUMNS = 3;
    private static final int REQUEST_READ = 4711;
    private static final String[] EXTENSIONS = {".png", ".jpg", ".jpeg", ".gif", ".webp"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        List<ImageItem> items = scan();
        render(items);
        String perm = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : android.Manifest.permission.READ_EXTERNAL_STORAGE;
        if (items.isEmpty() && checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{perm}, REQUEST_READ);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ) render(scan());
    }

    /** Picture files under Pictures and DCIM (two folder levels deep), newest first. */
    private static List<ImageItem> scan() {
        // Finds pictures by walking the Pictures and DCIM folders for known file extensions,
        // unlike the library, which queries MediaStore; there is no camera cell, multi-select,
        // preview or crop.
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 0, files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 0, files);
        files.sort((a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : a.getPath().compareTo(b.getPath()));
        List<ImageItem> items = new ArrayList<>();
        for (File f : files) {
            ImageItem item = new ImageItem();
            item.path = f.getAbsolutePath();
            item.name = f.getName();
            items.add(item);
        }
        return items;
    }

    private static void collect(File dir, int depth, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                if (depth < 2) collect(f, depth + 1, out);
            } else if (isPicture(f.getName())) {
                out.add(f);
            }
        }
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : EXTENSIONS) if (lower.endsWith(ext)) return true;
        return false;
    }

    private void render(List<ImageItem> items) {
        if (items.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No pictures");
            empty.setGravity(Gravity.CENTER);
            setContentView(empty);
            return;
        }
        int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        LinearLayout grid = new LinearLayout(this);
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            final ImageItem item = items.get(i);
            ImageView cell = new ImageView(this);
            cell.setTag(item.path);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.setPadding(2, 2, 2, 2);
            cell.setContentDescription(item.name);
            cell.setOnClickListener(v -> pick(item));
            row.addView(cell, new LinearLayout.LayoutParams(0, size, 1f));
            display(item.path, cell, size);
        }
        for (int i = items.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {   // keep the last row's cells square
            row.addView(new View(this), new LinearLayout.LayoutParams(0, size, 1f));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(grid);
        setContentView(scroll);
    }

    private void display(String path, ImageView view, int size) {
        ImageLoader loader = ImagePicker.getInstance().getImageLoader();
        if (loader != null) {
            loader.displayImage(this, path, view, size, size);
            return;
        }
        view.setImageURI(Uri.fromFile(new File(path)));   // no loader configured: plain decode
    }

    private void pick(ImageItem item) {
        ArrayList<ImageItem> result = new ArrayList<>();
        result.add(item);
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, result));
        finish();
    }
}
