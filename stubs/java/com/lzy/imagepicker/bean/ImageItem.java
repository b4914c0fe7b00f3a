// Stand-in for com.lzy.imagepicker (not served here): one picked picture file.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
    public String name;
}
