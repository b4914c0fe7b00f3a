/*
 * Retrofit interface that posts a raw JSON string to api.php and reads the reply as a
 * MemberObject.
 */
package tw.com.belsanex.Yzucems.Contacts;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.MemberObject;

public interface ContactsInterface {
    @POST("api.php")
    Call<MemberObject> getCall(@Body String json);
}
