/*
 * Retrofit endpoint used by ChangePasswordModel: it posts JSON text to api.php and parses the
 * reply as BaseObject.
 */
package tw.com.belsanex.Yzucems.Other;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.BaseObject;

public interface ChangePasswordInterface {
    @POST("api.php")
    Call<BaseObject> getCall(@Body String params);

}
