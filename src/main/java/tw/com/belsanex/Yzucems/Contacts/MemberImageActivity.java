/*
 * Shows one picture full screen and closes when the picture or the background around it is tapped.
 * The isCropPicture extra chooses the source. When it is true, the picture extra is loaded
 * directly as a Uri; otherwise the extra is treated as a name appended to the hjiUrl and imageUrl
 * string resources. Both paths load with Glide, skip the disk and memory caches, and fall back to
 * the avatar image on error.
 */
package tw.com.belsanex.Yzucems.Contacts;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.net.MalformedURLException;
import java.net.URL;

import tw.com.belsanex.Yzucems.R;

public class MemberImageActivity extends AppCompatActivity {
    ImageView imageView;
    ConstraintLayout layout;
    Bundle bundle;
    String pictureUrl;
    URL url;
    /**
     * Stays false unless the launching intent sets it, so loading from the server address is the
     * default path.
     */
    boolean isCropPicture;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_image);

        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout = (ConstraintLayout)findViewById(R.id.layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getIntent().getExtras() != null){
            isCropPicture = getIntent().getExtras().getBoolean("isCropPicture");
        }
        if (isCropPicture){
            setCropPicture();
        }else {
            setdefaultPicture();
        }


    }

    public void setCropPicture(){
        bundle = getIntent().getExtras();
        if (bundle != null){
            pictureUrl = bundle.getString("picture");

        }
        Uri uri = Uri.parse(pictureUrl);


        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.mipmap.avatar);
        Glide.with(this)
                .load(uri)
                .apply(options)
                .into(imageView);
    }
    public void setdefaultPicture(){
        bundle = getIntent().getExtras();
        if (bundle != null){
            pictureUrl = bundle.getString("picture");

        }


        try {
            // A picture value of a.jpg, for example, gives hjiUrl followed by imageUrl followed by
            // a.jpg.
            String fullUrl = getString(R.string.hjiUrl)+getString(R.string.imageUrl)+pictureUrl;

             url = new URL(fullUrl.toString());

                RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                       .error(R.mipmap.avatar);
                        Glide.with(this)
                        .load(url)
                        .apply(options)
                        .into(imageView);
        }
        catch(MalformedURLException e){
            // An invalid address is only logged, and the image view is left without a picture.
            Log.e("TAG/MemberImage","The URL is not valid." + e.getMessage());
        }
    }
}
