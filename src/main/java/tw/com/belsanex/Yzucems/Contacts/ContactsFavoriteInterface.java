/*
 * Retrofit endpoint that POSTs a string body to api.php and parses the reply into BaseObject.
 */
package tw.com.belsanex.Yzucems.Contacts;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.BaseObject;

public interface ContactsFavoriteInterface {

    @POST("api.php")
    Call<BaseObject> getCall(@Body String jsonString);

}
