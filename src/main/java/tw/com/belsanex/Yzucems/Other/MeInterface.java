/*
 * Retrofit endpoint that posts a raw JSON string to api.php and parses a MeObject.
 */
package tw.com.belsanex.Yzucems.Other;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.MeObject;

// 個人資訊
public interface MeInterface {

    @POST("api.php")
    Call<MeObject> getCall(@Body String jsonData);
}
