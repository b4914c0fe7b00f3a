/*
 * Retrofit service with one POST to api.php: it sends a raw string body and returns the reply as a
 * VerificationObject.
 */
package tw.com.belsanex.Yzucems.Main;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.VerificationObject;

public interface CheckVerification {

    @POST("api.php")
    Call<VerificationObject> getCall(@Body String params);
}
