/*
 * Retrofit service that POSTs a raw string body to api.php and reads the reply as a BaseObject.
 */
package tw.com.belsanex.Yzucems.Announcement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.BaseObject;

public interface IsRead {
    @POST("api.php")
    Call<BaseObject> getCall(@Body String mode);
}
