/*
 * Binds the signed-in user's own posts to rows of recycler_mispub, one row per list entry. Each
 * row shows the text, comment count, date, post image, yes and no tallies, and a label for the
 * post's moderation state. The list passed to the constructor is read at bind time, so its size
 * sets the row count.
 */
package com.quaremex.palabracorrecta.ui.Post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaremex.palabracorrecta.R;

import java.util.ArrayList;

public class MisPostAdapter extends RecyclerView.Adapter<MisPostAdapter.ViewHolder>{

    /**
     * Held by reference, not copied, so the row count follows whatever that list holds when
     * RecyclerView asks.
     */
    private ArrayList<GetSet_Post> listPost;
    private Context mContext;

    public MisPostAdapter (ArrayList<GetSet_Post> listPost, Context mContext){
        this.listPost = listPost;
        this.mContext = mContext;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the layout params from its XML and
        // leaves adding it to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_mispub,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // State 1 shows as approved in green and state 2 as rejected in red; any other value, a
        // post awaiting approval, leaves the label blank, also on a recycled row.
        int state = listPost.get(position).getState();
        holder.estado.setText("");
        holder.estado.setBackgroundResource(0);
        if (state == 1){
            holder.estado.setText("Aprobado");
            holder.estado.setBackgroundResource(R.color.green);
        }
        if (state == 2){
            holder.estado.setText("Rechazado");
            holder.estado.setBackgroundResource(R.color.red);
        }

        holder.text.setText(listPost.get(position).getText());
        // Whatever getComment returns is joined to a fixed word, so a count of 3 shows as "3
        // Comentarios".
        holder.comments.setText(listPost.get(position).getComment() + " Comentarios");
        holder.date.setText(listPost.get(position).getDate());
        // Glide loads asynchronously and, on a recycled row, replaces any earlier request for the
        // same ImageView.
        Glide.with(mContext).load(listPost.get(position).getPhoto_post()).into(holder.photo);
        // String.valueOf turns the count into text; setText given a bare int would read it as a
        // string resource id.
        holder.yes.setText(String.valueOf(listPost.get(position).getYes()));
        holder.no.setText(String.valueOf(listPost.get(position).getNo()));

    }

    @Override
    public int getItemCount() {
        return listPost.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding makes no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView estado,text,comments,date;
        private ImageView photo;
        private Button yes,no;

        public ViewHolder(View itemview){
            super(itemview);
            estado = itemview.findViewById(R.id.estado);
            text = itemview.findViewById(R.id.text);
            comments = itemview.findViewById(R.id.comments);
            date = itemview.findViewById(R.id.date);
            photo = itemview.findViewById(R.id.photo);
            yes = itemview.findViewById(R.id.yes);
            no = itemview.findViewById(R.id.no);
        }

    }

}
