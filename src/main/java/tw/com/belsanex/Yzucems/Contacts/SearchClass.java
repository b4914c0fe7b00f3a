/*
 * Retrofit interface that POSTs a class id as body to api.php, returning a ClassObject.
 */
package tw.com.belsanex.Yzucems.Contacts;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.ClassObject;

public interface SearchClass {

    @POST("api.php")
    Call<ClassObject> getCall(@Body String classID);
}
