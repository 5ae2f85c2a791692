/*
 * Registers a user on the remote users service. It builds a Retrofit client against API.users()
 * with a lenient Gson converter, then sends an asynchronous CreateUser request. The caller gets
 * nothing back, and the outcome only reaches standard output.
 */
package com.quaremex.palabracorrecta.ui.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaremex.palabracorrecta.ui.API;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreateUser{

    public void Create(String name, String email, String token,String photo,String purchased) {
        // Lenient Gson accepts loosely formed JSON, so a reply that isn't strict JSON can still be
        // parsed.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API.users())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        API create = retrofit.create(API.class);

        // The fifth argument is always the fixed string "OK", and purchased goes last, after it.
        Call<List<ListUser>> call = create.CreateUser(name, email, token, photo,"OK",purchased);

        // enqueue runs the request off the calling thread, so Create returns before any reply
        // arrives.
        call.enqueue(new Callback<List<ListUser>>() {
            @Override
            public void onResponse(Call<List<ListUser>> call, Response<List<ListUser>> response) {
                System.out.println("okkkkkkkk" + response.toString());
            }

            @Override
            public void onFailure(Call<List<ListUser>> call, Throwable t) {
                System.out.println("ERROR" + t.toString());
            }
        });


    }
}
