/*
 * Declares the load call: a raw String body is posted to api.php under the client's base URL, and
 * the response is parsed into a CheckGroupObject.
 */
package tw.com.belsanex.Yzucems.Other;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.CheckGroupObject;

public interface GrpupSettingInterface {
    @POST("api.php")
    Call<CheckGroupObject> getCall(@Body String body);
}
