/*
 * Sends one vote for a post to the posts API. send builds a Retrofit client with a lenient Gson
 * converter on API.posts(), creates the sendVote call from the post id and the two strings, and
 * queues it. Both callbacks are empty, so the caller gets back no result, success or error.
 */
package com.quaremex.palabracorrecta.ui.Post;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaremex.palabracorrecta.ui.API;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Vote {
    public void send(int ID_POST, String pos, String name){

        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API.posts())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        API api = retrofit.create(API.class);
        Call<List<GetSet_Post>> call = api.sendVote(ID_POST,pos,name);
        call.enqueue(new Callback<List<GetSet_Post>>() {
            @Override
            public void onResponse(Call<List<GetSet_Post>> call, Response<List<GetSet_Post>> response) {

            }

            @Override
            public void onFailure(Call<List<GetSet_Post>> call, Throwable t) {

            }
        });
    }
}
