/*
 * Declares the Retrofit calls the app makes to its server. Each method posts the given map as
 * form-encoded fields to a path relative to the base URL, and Gson turns the reply into the named
 * response type.
 */
package app.network;

import java.util.Map;

import model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    // ============ Account ============ //
    // -- Login -- //
    @POST("include/act_login.php")
    @FormUrlEncoded
    Call<AccountInfo> login(@FieldMap Map<String, String> options);


    // -- Upload User Picture -- //
    @POST("upload_user_pic.php")
    @FormUrlEncoded
    Call<ApiResponse> uploadPicture(@FieldMap Map<String, String> params);

    /**
     * Posts to the same path as uploadPicture; the two differ only in the name callers use.
     */
    @POST("upload_user_pic.php")
    @FormUrlEncoded
    Call<ApiResponse> updateProfilePicture(@FieldMap Map<String, String> params);


    // -- Check Pin User -- //
    @POST("include/act_pin_app.php")
    @FormUrlEncoded
    Call<PinResponse> checkPin(@FieldMap Map<String, String> params);

    // The PIN screen (act=gopin / act=resset) and the settings screen (act=edit) post to the same endpoint.
    @POST("include/act_pin_app.php")
    @FormUrlEncoded
    Call<PinResponse> sendRequest(@FieldMap Map<String, String> params);

    /**
     * Also reaches the PIN endpoint; the fields in the map, not the method name, select what the
     * server does.
     */
    @POST("include/act_pin_app.php")
    @FormUrlEncoded
    Call<PinResponse> editPassword(@FieldMap Map<String, String> params);


    // -- MarkUp Price -- //
    @POST("include/act_markup.php")
    @FormUrlEncoded
    Call<StatusResponse> fetchMarkup(@FieldMap Map<String, String> params);
}
