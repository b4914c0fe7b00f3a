/*
 * Retrofit endpoint posting a raw string body to api.php, answered as a BaseObject.
 */
package tw.com.belsanex.Yzucems.Main;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.BaseObject;

public interface Verification {
    @POST("api.php")
    Call<BaseObject> getCall(@Body String body);
}
