/*
 * Shows a list of BancasADT items in a RecyclerView, one row per entry of the list given to the
 * constructor, and passes row taps to a listener set later. onCreateViewHolder inflates item_banca
 * and builds a ViewHolder that keeps a reference back to this adapter, and onBindViewHolder hands
 * the entry at the position to the holder, which writes its name, cartera and number into three
 * text views. The adapter works on the caller's list itself, so remove, removeAll and swap change
 * that list and then send the matching RecyclerView notification. A tap looks up the listener at
 * click time, so a listener set after rows exist still receives taps.
 */
package com.welrivan.caribbeanrecaudo.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.adt.BancasADT;

import java.util.Collections;
import java.util.List;

/**
 * Carga las bancas con su cartera.
 * @project CaribbeanRecaudo.
 *
 */

public class BancasAdapter extends RecyclerView.Adapter<BancasAdapter.ViewHolder> {

    /**
     * The caller's list, stored as the same reference the constructor received; every row count,
     * bind and edit reads or changes it directly.
     */
    private List<BancasADT> mBanca;
    private Context mContext;
    private Activity mActivity;
    private OnItemClickListener onItemClickListener;

    public BancasAdapter(Context context, List<BancasADT> banca, Activity activity) {
        mContext = context;
        mBanca = banca;
        mActivity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public BancasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_banca, parent, false);

        // Passing this adapter lets the holder ask for the current listener on each tap instead of
        // capturing one at creation.
        BancasAdapter.ViewHolder viewHolder = new BancasAdapter.ViewHolder(view, this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BancasAdapter.ViewHolder holder, int position) {
        // RecyclerView supplies a position from 0 to getItemCount() - 1, so the index always falls
        // inside mBanca while the list and the notifications agree.
        holder.bindData(mBanca.get(position));
    }

    @Override
    public int getItemCount() {
        return mBanca.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvNombreBanca,tvValorCartera,tvBanca;
        private BancasAdapter parent;

        public ViewHolder(View v, BancasAdapter parent) {
            super(v);
            tvNombreBanca = (TextView)v.findViewById(R.id.tvNombreBanca);
            tvValorCartera = (TextView)v.findViewById(R.id.tvValorCartera);
            tvBanca = (TextView)v.findViewById(R.id.lblBanca);

            // The whole row view is the click target, so the id passed to the listener is the row
            // root's id.
            v.setOnClickListener(this);
            this.parent = parent;
        }

        public void bindData(BancasADT item) {
            System.out.println("bindDAta");
            System.out.println("banca ----");
            System.out.println(item.getSbNombre());
            System.out.println(item.getNuBanca());
            System.out.println(item.getDbCartera());


            tvValorCartera.setText(item.getDbCartera());
            tvNombreBanca.setText(item.getSbNombre());
            // Only the banca number goes through String.valueOf; the name and cartera values go to
            // setText as their getters return them.
            tvBanca.setText(String.valueOf(item.getNuBanca()));
        }

        @Override
        public void onClick(View v) {
            System.out.println("onclick bancaadapter >>>> ");
            OnItemClickListener listener = parent.getOnItemClickListener();
            // Taps are ignored while no listener has been set.
            if (listener != null) {
                listener.onItemClick(ViewHolder.this, getPosition(), v.getId());
            }
        }

    }

    public interface OnItemClickListener{
        public void onItemClick(BancasAdapter.ViewHolder holder, int posicion, int id);

    }

    /**
     * The position must be a valid index; notifyItemRemoved updates only that row and shifts the
     * rows after it.
     */
    public void remove(int position) {
        mBanca.remove(position);
        notifyItemRemoved(position);
    }

    public void removeAll() {
        mBanca.removeAll(mBanca);
        notifyDataSetChanged();
    }

    /**
     * Both positions must be valid indexes; the list is swapped before notifyItemMoved so the
     * rebound rows show the new order.
     */
    public void swap(int firstPosition, int secondPosition){
        Collections.swap(mBanca, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
    }

    /**
     * Returns the list the adapter displays, not a copy, so changes made through it only show
     * after a notify call.
     */
    public List<BancasADT> getAllData(){
        return mBanca;
    }
}
