/*
 * Retrofit endpoint for a multipart upload to upload.php. It sends a path_status part followed by
 * a list of file parts and parses the reply into GetPictureUrlObject.
 */
package tw.com.belsanex.Yzucems.Other;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import tw.com.belsanex.Yzucems.Object.GetPictureUrlObject;

public interface GetPictureUrl {

    @Multipart
    @POST("upload.php")
    Call<GetPictureUrlObject> uploadFile(@Part("path_status") RequestBody pathStatus, @Part List<MultipartBody.Part> file);

}
