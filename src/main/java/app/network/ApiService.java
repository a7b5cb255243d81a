package app.network;

import d9.b_2;

import f9.o_2;

import java.util.Map;

/**
 * Each endpoint takes its fields as a String map. Callers must supply every field name and give
 * every value as text.
 */
public interface ApiService {
    // ============ Account ============ //
    // -- Login -- //
    @o_2("include/act_login.php")
    @f9.e_2
    b_2<AccountInfo> login(@f9.d_2 Map<String, String> options);


    // -- Upload User Picture -- //
    @o_2("upload_user_pic.php")
    @f9.e_2
    b_2<i1.c_2> uploadPicture(@f9.d_2 Map<String, String> params);


    // -- Check Pin User -- //
    @o_2("include/act_pin_app.php")
    @f9.e_2
    b_2<PinResponse> checkPin(@f9.d_2 Map<String, String> params);


    // -- MarkUp Price -- //
    @o_2("include/act_markup.php")
    @f9.e_2
    b_2<StatusResponse> fetchMarkup(@f9.d_2 Map<String, String> params);
}
