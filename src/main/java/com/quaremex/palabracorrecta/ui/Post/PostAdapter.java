/*
 * Binds the public post feed to rows of recycler_post and lets the user cast one vote per post.
 * Votes are remembered on the device in the "Votes" preferences under the post id plus "y" or "n".
 * Binding reads those keys to show the chosen icon and lock both buttons, and the click handlers
 * write them after handing the vote to Vote. Rows at positions 0, 5, 10, 15, 20 and 25 also load
 * and show a native ad template, and every other row hides it.
 */
package com.quaremex.palabracorrecta.ui.Post;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.quaremex.palabracorrecta.R;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> implements View.OnClickListener {

    private ArrayList<GetSet_Post> listPost;
    private Context mContext;
    private View.OnClickListener listener;
    /**
     * One instance serves every row; each send builds its own request.
     */
    private Vote vote = new Vote();
    /**
     * A yes vote on post 42 is stored as key "42y" with value "yes", and a no vote as "42n".
     */
    private SharedPreferences sharedPreferences;


    public PostAdapter (ArrayList<GetSet_Post> listPost, Context mContext){
        this.listPost = listPost;
        this.mContext = mContext;
        sharedPreferences = mContext.getSharedPreferences("Votes", Context.MODE_PRIVATE);
        // Starts the Mobile Ads SDK before any row asks for an ad; this runs each time an adapter
        // is built.
        MobileAds.initialize(mContext);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_post,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.user.setText(listPost.get(position).getName());
        holder.text.setText(listPost.get(position).getText());
        holder.comments.setText(listPost.get(position).getComment() + " Comentarios");
        holder.date.setText(listPost.get(position).getDate());
        Glide.with(mContext).load(listPost.get(position).getPhoto()).into(holder.photoUser);
        Glide.with(mContext).load(listPost.get(position).getPhoto_post()).into(holder.photo);



        holder.yes.setText(String.valueOf(listPost.get(position).getYes()));
        holder.no.setText(String.valueOf(listPost.get(position).getNo()));

        // Captured so the click listeners set below send and store this row's post id; each bind
        // replaces them.
        final int ID_POST = listPost.get(position).getId();

        // A recycled row may still show another post's vote, so both buttons start unvoted.
        holder.yes.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        holder.no.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        holder.yes.setEnabled(true);
        holder.no.setEnabled(true);

        // A missing key falls back to "no", so only a stored "yes" counts as voted. Either vote
        // locks both buttons, which keeps it to one vote per post on this device.
        if (sharedPreferences.getString(ID_POST + "y", "no").equals("yes")){
            holder.yes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0,0,0);
            holder.yes.setEnabled(false);
            holder.no.setEnabled(false);
        }

        if (sharedPreferences.getString(ID_POST + "n", "no").equals("yes")){
            holder.no.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.dislike,0);
            holder.yes.setEnabled(false);
            holder.no.setEnabled(false);
        }

        // The positions are listed one by one, so rows after 25 never get an ad however long the
        // list is.
        if (position == 0 || position == 5 ||
            position == 10 || position == 15 ||
            position == 20 || position == 25){

            // A recycled row may have hidden its template.
            holder.template.setVisibility(View.VISIBLE);
            // A new loader and request are built each time one of these positions is bound, so a
            // row that is bound again loads a fresh ad.
            AdLoader.Builder builder = new AdLoader.Builder(mContext, "ca-app-pub-0000000000000000/0000000000");
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                    // Transparent white background
                    ColorDrawable colorDrawable = new ColorDrawable(0x00FFFFFF);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                            .withMainBackgroundColor(colorDrawable)
                            .build();
                    holder.template.setStyles(styles);
                    holder.template.setNativeAd(unifiedNativeAd);
                }
            });

            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());



        }else {
            holder.template.setVisibility(View.GONE);
        }

        holder.yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vote is only queued here; the stored key and the buttons change right away,
                // whatever the server later answers.
                vote.send(ID_POST, "positive", "yes");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // apply writes in the background, and the stored value is already readable by the
                // next bind.
                editor.putString(ID_POST + "y", "yes");
                editor.apply();

                // The shown count is the list's count plus one; the list entry itself is left
                // unchanged, so a later bind shows the list's value again.
                holder.yes.setText(String.valueOf(listPost.get(position).getYes() + 1));
                holder.yes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0,0,0);
                holder.yes.setEnabled(false);
                holder.no.setEnabled(false);
            }
        });
        holder.no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the yes path, sending "negative" and "no" and storing the "n" key.
                vote.send(ID_POST, "negative", "no");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(ID_POST + "n", "yes");
                editor.apply();

                holder.no.setText(String.valueOf(listPost.get(position).getNo() + 1));
                holder.no.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.dislike,0);
                holder.yes.setEnabled(false);
                holder.no.setEnabled(false);
            }
        });


    }

    @Override
    public int getItemCount() {
        return listPost.size();
    }

    /**
     * template is the native ad view that binding shows or hides by position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView user,text,comments,date;
        private Button yes,no;
        private ImageView photoUser,photo;
        private TemplateView template;




        public ViewHolder(View itemview){
            super(itemview);
            user = itemview.findViewById(R.id.user);
            text = itemview.findViewById(R.id.text);
            comments = itemview.findViewById(R.id.comments);
            date = itemview.findViewById(R.id.date);
            photoUser = itemview.findViewById(R.id.photoUser);
            photo = itemview.findViewById(R.id.photo);
            yes = itemview.findViewById(R.id.yes);
            no = itemview.findViewById(R.id.no);
            template = itemview.findViewById(R.id.my_template);
        }

    }

    //Link del elemento
    public void setOnClickListener(View.OnClickListener listen){
        this.listener = listen;
    }

    //estado de la acction en el elemento
    @Override
    public void onClick(View v) {
        // Forwards a click to the listener given to setOnClickListener and does nothing while none
        // is set.
        if (listener != null){
            listener.onClick(v);
        }

    }
}
