/*
 * Retrofit interface that POSTs a group id as body to api.php, returning a GroupObject.
 */
package tw.com.belsanex.Yzucems.Contacts;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.GroupObject;

public interface SearchGroup {

    @POST("api.php")
    Call<GroupObject> getCall(@Body String groupID);
}
