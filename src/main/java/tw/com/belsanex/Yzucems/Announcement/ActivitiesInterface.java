/*
 * Retrofit service that POSTs a raw string body to api.php and parses the reply into an
 * ActivitiesObject.
 */
package tw.com.belsanex.Yzucems.Announcement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.ActivitiesObject;

public interface ActivitiesInterface {
    @POST("api.php")
    Call<ActivitiesObject> getCall(@Body String mode);

}
