package tw.com.belsanex.Yzucems.Other;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.BaseObject;

// 儲存個人資料 (E14); the String body is the raw JSON text built by PersonalInfoModel.
public interface SaveInfoInterface {

    @POST("api.php")
    Call<BaseObject> getCall(@Body String body);
}
