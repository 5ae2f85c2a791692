/*
 * Shows either the public post feed or the signed-in user's own posts in one RecyclerView, and
 * offers a dialog to submit a new post. The user id comes from the "PERFIL" preferences, and fab1
 * opens or closes the other three buttons only when that id is present. clase records which list
 * is on screen, so fab2 and fab4 skip reloading the list already shown. Each load queues a
 * Retrofit call and, on success, installs a new list, adapter, layout manager and divider.
 */
package com.quaremex.palabracorrecta.ui.Post;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaremex.palabracorrecta.R;
import com.quaremex.palabracorrecta.ui.API;
import com.quaremex.palabracorrecta.ui.User.ListUser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class fragmentSecond extends Fragment {

    /**
     * Replaced by a fresh list on every successful load, and each new adapter receives that new
     * object.
     */
    ArrayList postList = new ArrayList();
    RecyclerView mRecyclerView;
    PostAdapter mPostAdapter;
    MisPostAdapter mMisPostAdapter;

    FloatingActionButton fab1,fab2,fab3,fab4;

    /**
     * Null while nobody is signed in; fab1 then only shows a sign-in snackbar.
     */
    String ID = null;
    /**
     * Takes only "all" or "mispub". The find parameter of the same name is a separate value and is
     * the one sent to the server.
     */
    String clase = "all";

    /**
     * Set true whenever a feed load starts, and set false by the feed's scroll listener once the
     * last item comes into view.
     */
    private boolean loading = true;
    /**
     * offset and limit are sent unchanged with every feed request, as 0 and 4.
     */
    private int offset = 0;
    private int limit = 4;

    /**
     * 1 while fab1 has fab2 to fab4 shown, 0 while they are hidden.
     */
    private int apertura = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_second,container,false);

        // getActivity is non-null here because onCreateView runs while the fragment is attached.
        SharedPreferences shares = getActivity().getSharedPreferences("PERFIL", Context.MODE_PRIVATE );
        // Read once when the view is created, so a later sign-in needs a new view.
        ID = shares.getString("ID_user",null);

        fab1 = root.findViewById(R.id.fab1);
        fab2 = root.findViewById(R.id.fab2);
        fab3 = root.findViewById(R.id.fab3);
        fab4 = root.findViewById(R.id.fab4);
        mRecyclerView = root.findViewById(R.id.recycler);

        // Every new view starts by loading the feed, which matches the starting clase of "all".
        find("post");

        fab1.setOnClickListener(v -> {
            if (ID != null){
                if (apertura == 0){
                    fab2.setVisibility(View.VISIBLE);
                    fab3.setVisibility(View.VISIBLE);
                    fab4.setVisibility(View.VISIBLE);
                    apertura = 1;
                }else {
                    fab2.setVisibility(View.GONE);
                    fab3.setVisibility(View.GONE);
                    fab4.setVisibility(View.GONE);
                    apertura = 0;
                }
            }else {
                Snackbar.make(root,"Debes iniciar sesión para esto.", Snackbar.LENGTH_LONG)
                        .setAction("Action",null).show();
            }
        });

        // Own posts are reloaded only when another list is showing. clase changes as soon as the
        // request is queued, before the response arrives, and goes back if the request fails.
        fab2.setOnClickListener(v -> {
            if (!clase.equals("mispub")){
                Snackbar.make(root,"Cargando sus publicaciones", Snackbar.LENGTH_LONG)
                .setAction("Action",null).show();
                findMisPub(ID);
                clase = "mispub";
            }
        });
        fab3.setOnClickListener(view -> {
            CreatePub();
        });
        fab4.setOnClickListener(v -> {
            if (!clase.equals("all")){
                Snackbar.make(root,"Cargando publicaciones", Snackbar.LENGTH_LONG)
                .setAction("Action",null).show();
                find("post");
                clase = "all";
            }
        });

        return root;
    }

    private void find(String clase) {

        // Re-armed so the new list's scroll listener can detect reaching its end.
        loading = true;
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API.posts())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        API api = retrofit.create(API.class);
        // Both callers in this class pass "post", and this argument, not the field clase, is what
        // is sent.
        Call<List<GetSet_Post>> call = api.findPost(clase,offset,limit);
        call.enqueue(new Callback<List<GetSet_Post>>() {
            @Override
            public void onResponse(Call<List<GetSet_Post>> call, Response<List<GetSet_Post>> response) {
                try {
                    // An error status is ignored and the old list stays on screen. A null body
                    // makes the ArrayList constructor throw, which the catch shows as a toast.
                    if (response.isSuccessful()){
                        // Empties the list object the previous adapter still holds before the
                        // field points at a copy of the body.
                        postList.clear();
                        postList = new ArrayList(response.body());

                        mPostAdapter = new PostAdapter(postList, getContext());
                        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                        mRecyclerView.setLayoutManager(llm);
                        // The previous list's divider and scroll listener go first.
                        if (mRecyclerView.getItemDecorationCount() > 0){
                            mRecyclerView.removeItemDecorationAt(0);
                        }
                        mRecyclerView.clearOnScrollListeners();
                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration( getContext(),llm.getOrientation());
                        mRecyclerView.addItemDecoration(dividerItemDecoration);
                        mRecyclerView.setAdapter(mPostAdapter);
                        // The cache of 50 keeps off-screen rows bound, so scrolling back to them
                        // can skip a rebind and the ad load it would trigger.
                        mRecyclerView.setHasFixedSize(true);
                        mRecyclerView.setItemViewCacheSize(50);

                        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                // Counts only downward scrolls. With 4 children on screen, the
                                // first visible at position 6 and 10 items in all, 4 + 6 >= 10, so
                                // loading turns false.
                                if (loading == true && dy > 0){
                                    int visibleItem = mRecyclerView.getLayoutManager().getChildCount();
                                    int totalItem = mRecyclerView.getLayoutManager().getItemCount();
                                    if (visibleItem + llm.findFirstVisibleItemPosition() >= totalItem){
                                        loading = false;
                                    }
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<GetSet_Post>> call, Throwable t) {
                Toast.makeText(getContext(),t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same steps as find, but it uses the own-posts adapter, sends no offset or limit, and adds a
     * scroll listener that only calls super.
     */
    private void findMisPub(String id) {

        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API.posts())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        API api = retrofit.create(API.class);
        Call<List<GetSet_Post>> call = api.MisPub(id);
        call.enqueue(new Callback<List<GetSet_Post>>() {
            @Override
            public void onResponse(Call<List<GetSet_Post>> call, Response<List<GetSet_Post>> response) {
                try {
                    // An error status is not a failure here, so clase stays "mispub" while the
                    // previous list remains shown.
                    if (response.isSuccessful()){
                        postList.clear();
                        postList = new ArrayList(response.body());

                        mMisPostAdapter = new MisPostAdapter(postList,getContext());
                        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                        mRecyclerView.setLayoutManager(llm);
                        // The previous list's divider and scroll listener go first.
                        if (mRecyclerView.getItemDecorationCount() > 0){
                            mRecyclerView.removeItemDecorationAt(0);
                        }
                        mRecyclerView.clearOnScrollListeners();
                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),llm.getOrientation());
                        mRecyclerView.addItemDecoration(dividerItemDecoration);
                        mRecyclerView.setAdapter(mMisPostAdapter);
                        mRecyclerView.setHasFixedSize(true);
                        mRecyclerView.setItemViewCacheSize(50);

                        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                            }
                        });
                    }
                }catch (Exception e){
                    Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<GetSet_Post>> call, Throwable t) {
                clase = "all";
                Toast.makeText(getContext(),t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens a dialog with a text box. Send requires at least 10 characters, disables itself while
     * the request runs, and is enabled again on either outcome.
     */
    private void CreatePub() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.create_pub,null);

        alert.setView(view);
        AlertDialog ad = alert.create();
        ad.show();

        Button enviar = view.findViewById(R.id.enviar);
        Button cancelar = view.findViewById(R.id.cancelar);
        EditText text = view.findViewById(R.id.textpub);

        cancelar.setOnClickListener(v -> ad.dismiss());

        enviar.setOnClickListener(v -> {
            // Raw length counts spaces too, so "hola mundo" is exactly 10 characters and passes.
            if (text.getText().toString().length() >= 10){
                Snackbar.make(view,"Enviando datos . . .", Snackbar.LENGTH_LONG)
                        .setAction("Action",null).show();
                enviar.setEnabled(false);
                Gson gson = new GsonBuilder().setLenient().create();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(API.posts())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                API api = retrofit.create(API.class);
                // parseInt needs ID to hold digits; a null or non-numeric ID throws
                // NumberFormatException right in this click handler, outside the callbacks.
                Call<List<ListUser>> call = api.CreatePub(text.getText().toString(), Integer.parseInt(ID));
                call.enqueue(new Callback<List<ListUser>>() {
                    @Override
                    public void onResponse(Call<List<ListUser>> call, Response<List<ListUser>> response) {
                        if (!response.isSuccessful()){
                            // Error statuses take the failure path; passing null as the throwable
                            // works because that handler never reads it.
                            onFailure(call, null);
                            return;
                        }
                        // On success only the dialog closes, and the list on screen is not
                        // reloaded.
                        ad.dismiss();
                        enviar.setEnabled(true);
                        Toast.makeText(getContext(), "Pendiende de aprobación", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<List<ListUser>> call, Throwable t) {
                        // On a network failure or an error status the dialog stays open with the
                        // typed text, so the user can send again.
                        Snackbar.make(view, "Error, reintentelo", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        enviar.setEnabled(true);
                    }
                });
            }else {
                Snackbar.make(view,"La publicación debe ser más extensa", Snackbar.LENGTH_LONG)
                        .setAction("Action",null).show();
            }

        });
    }


}
