package tw.com.belsanex.Yzucems.Setting;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.UnReadCountObject;

public interface UnReadCountInterface {
    @POST("api.php")
    Call<UnReadCountObject> getCall(@Body String body);
}
