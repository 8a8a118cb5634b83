/*
 * Declares three Retrofit calls, all taking the full request URL through @Url and returning the
 * raw ResponseBody, which HttpRequest turns into a String or a Gson-parsed object. GET sends the
 * map as the query string, postForm as a url-encoded body, and uploadFile as text parts plus one
 * file part.
 */
package com.mimelor.retrofit;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The three kinds of request HttpRequest sends. Every one takes the whole URL, so the base URL of
 * the Retrofit instance is never used.
 */
interface ApiService {

    /**
     * HttpRequest.Builder turns null values into empty strings, so these maps never carry a null
     * value, which Retrofit would reject.
     */
    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postForm(@Url String url, @FieldMap Map<String, String> params);

    @Multipart
    @POST
    Call<ResponseBody> uploadFile(@Url String url, @PartMap Map<String, RequestBody> params,
                                  @Part MultipartBody.Part file);
}
