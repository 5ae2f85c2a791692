/*
 * Declares the Retrofit calls of the posts server and the users server, each answering with a JSON
 * list. It also gives two static lookups of their base URLs, so a client built on either URL can
 * be aimed at another host by setting a system property before it is built.
 */
package com.quaremex.palabracorrecta.ui;

import com.quaremex.palabracorrecta.ui.Post.GetSet_Post;
import com.quaremex.palabracorrecta.ui.User.ListUser;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls of the app's servers: posts and votes on posts(), users on users().
 */
public interface API {

    /**
     * Base URL of the posts server; the system property api.posts points it elsewhere.
     */
    static String posts() {
        return System.getProperty("api.posts", "https://api.example/");
    }

    /**
     * Base URL of the users server; the system property api.users points it elsewhere.
     */
    static String users() {
        return System.getProperty("api.users", "https://quizserver.example/");
    }

    @FormUrlEncoded
    @POST("sendVote")
    Call<List<GetSet_Post>> sendVote(@Field("id") int id, @Field("pos") String pos, @Field("name") String name);

    /**
     * offset and limit page the list: offset 0 with limit 4 asks for the first four posts of class
     * clase.
     */
    @GET("findPost")
    Call<List<GetSet_Post>> findPost(@Query("clase") String clase, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Takes the user's id as text, unlike sendVote and CreatePub, which take an int.
     */
    @GET("MisPub")
    Call<List<GetSet_Post>> MisPub(@Query("id") String id);

    @FormUrlEncoded
    @POST("CreatePub")
    Call<List<ListUser>> CreatePub(@Field("text") String text, @Field("id") int id);

    /**
     * Every field is sent as a form string, including state and purchased.
     */
    @FormUrlEncoded
    @POST("CreateUser")
    Call<List<ListUser>> CreateUser(@Field("name") String name, @Field("email") String email, @Field("token") String token,
                                    @Field("photo") String photo, @Field("state") String state, @Field("purchased") String purchased);

    @GET("userView")
    Call<List<ListUser>> userView(@Query("email") String email);

    @FormUrlEncoded
    @POST("UpdateLvl")
    Call<List<ListUser>> UpdateLvl(@Field("email") String email, @Field("lvl") int lvl);
}
