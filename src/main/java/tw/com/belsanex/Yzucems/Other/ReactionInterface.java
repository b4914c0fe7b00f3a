package tw.com.belsanex.Yzucems.Other;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tw.com.belsanex.Yzucems.Object.BaseObject;

// 意見反應 (R0); the String body is the raw JSON text built by OpinionReactionModel.
public interface ReactionInterface {

    @POST("api.php")
    Call<BaseObject> getCall(@Body String body);
}
