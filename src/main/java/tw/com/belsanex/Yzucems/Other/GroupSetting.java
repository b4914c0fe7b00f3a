/*
 * Retrofit endpoint that posts a raw String body to api.php and reads the reply as BaseObject.
 */
package tw.com.belsanex.Yzucems.Other;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.BaseObject;

public interface GroupSetting {
    @POST("api.php")
    Call<BaseObject> getCall(@Body String params);

}
