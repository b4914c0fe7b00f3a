package tw.com.belsanex.Yzucems.Object;

import java.util.List;

/** Reply to upload.php: img_ary lists the stored file names, in upload order. */
public class GetPictureUrlObject extends BaseObject {
    private List<String> img_ary;

    public List<String> getImg_ary() {
        return img_ary;
    }
}
