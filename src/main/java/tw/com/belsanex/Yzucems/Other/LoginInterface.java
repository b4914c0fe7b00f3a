/*
 * Declares the login call: a String body is posted to api.php, and the response is parsed into a
 * LoginObject.
 */
package tw.com.belsanex.Yzucems.Other;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.LoginObject;

public interface LoginInterface {
    @POST("api.php")
    Call<LoginObject> getCall(@Body String body);
}
