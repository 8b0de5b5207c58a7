/*
 * Describes three POST endpoints for Retrofit. Each method only builds a Call, which the caller
 * must enqueue or execute. Every request sends the key in the Api-Key header. Two endpoints send
 * form-encoded fields and one sends a multipart file. Replies are parsed by the Gson converter
 * that RetrofitClient installs.
 */
package com.oblarex.absolutemagiclockerkeygens.api;

import com.emi.app.model.financer.FinancerItem;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface PostService {

    /**
     * Replies with a JSON array, which becomes the list FinancerListCallback passes to
     * populateFinancers.
     */
    @FormUrlEncoded
    @POST("financer_list")
    Call<ArrayList<FinancerItem>> financer_list(@Field("account_id") String accountId, @Header("Api-Key") String apiKey);

    /**
     * Every value goes as the string passed in. These field names are the keys BackendTest finds
     * in the stub's saved record, and customer_profile carries the uploaded photo's file name.
     */
    @FormUrlEncoded
    @POST("customer_details_update")
    Call<CommonPost> customer_details_update(@Field("financer_id") String financerId,
                                             @Field("product_price") String productPrice,
                                             @Field("down_payment") String downPayment,
                                             @Field("rest_amount") String restAmount,
                                             @Field("payment_type") String paymentType,
                                             @Field("no_of_emi") String noOfEmi,
                                             @Field("interest_rate") String interestRate,
                                             @Field("total_emi") String totalEmi,
                                             @Field("monthly_emi") String monthlyEmi,
                                             @Field("due_date") String dueDate,
                                             @Field("city") String city,
                                             @Field("customer_profile") String profilePic,
                                             @Field("signature") String signature,
                                             @Field("account_id") String accountId,
                                             @Field("customer_id") String customerId,
                                             @Field("mpin") String mpin,
                                             @Header("Api-Key") String apiKey);

    /**
     * Sends the photo as one multipart part plus a text part named "description".
     * CustomerUpdateCallback is the callback that inspects the upload's CommonPost reply.
     */
    @Multipart
    @POST("update_customer_details")
    Call<CommonPost> update_customer_details(@Part MultipartBody.Part customerProfile,
                                             @Part("description") RequestBody description,
                                             @Header("Api-Key") String apiKey);
}
