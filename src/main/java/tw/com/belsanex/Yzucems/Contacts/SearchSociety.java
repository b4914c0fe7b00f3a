/*
 * Retrofit service that POSTs a raw JSON string to api.php, returning SocietyObject.
 */
package tw.com.belsanex.Yzucems.Contacts;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.SocietyObject;

public interface SearchSociety {
    @POST("api.php")
    Call<SocietyObject> getCall(@Body String jsonParams);
}
