/*
 * Shows PointSaleADT items in a RecyclerView, one row per entry of the list passed to the
 * constructor, and forwards row taps to a listener. onCreateViewHolder inflates item_pointsale and
 * gives each holder a reference to this adapter; onBindViewHolder passes the entry at the position
 * to bindData, which writes the user id, point code and point name into three text views. remove,
 * removeAll and swap change the caller's list in place and then send the matching RecyclerView
 * notification, and getAllData returns that same list.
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
import com.welrivan.caribbeanrecaudo.adt.PointSaleADT;

import java.util.Collections;
import java.util.List;

/**
 * Carga los puntos de venta.
 * @project CaribbeanRecaudo.
 *
 */

public class PointSaleAdapter extends RecyclerView.Adapter<PointSaleAdapter.ViewHolder> {

    /**
     * The caller's list, held by reference; row count, binding and every edit method work on it
     * directly.
     */
    private List<PointSaleADT> mPuntos;
    private Context mContext;
    private Activity mActivity;
    private OnItemClickListener onItemClickListener;

    public PointSaleAdapter(Context context, List<PointSaleADT> puntos, Activity activity) {
        mContext = context;
        mPuntos = puntos;
        mActivity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public PointSaleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_pointsale, parent, false);

        // Holding the adapter lets the holder fetch whatever listener is set at the moment of a
        // tap.
        PointSaleAdapter.ViewHolder viewHolder = new PointSaleAdapter.ViewHolder(view, this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PointSaleAdapter.ViewHolder holder, int position) {
        // The position comes from RecyclerView and stays within 0 to mPuntos.size() - 1 while the
        // list and notifications agree.
        holder.bindData(mPuntos.get(position));
    }

    @Override
    public int getItemCount() {
        return mPuntos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView tvCodUsuario,tvCodPunto,tvNombrePunto;
        private PointSaleAdapter parent;

        public ViewHolder(View v, PointSaleAdapter parent) {
            super(v);
            tvCodUsuario = (TextView)v.findViewById(R.id.tvCodigoUsuario);
            tvCodPunto = (TextView)v.findViewById(R.id.tvCodigoPunto);
            tvNombrePunto = (TextView)v.findViewById(R.id.tvNombrePunto);

            // The whole row is clickable, so the id passed to the listener is that of the row's
            // root view.
            v.setOnClickListener(this);
            this.parent = parent;
        }

        public void bindData(PointSaleADT item) {
            System.out.println("bindDAta");
            System.out.println("puntoventa ----");
            System.out.println(item.getNombrePuntoVenta());
            System.out.println(item.getCodigoPuntoVenta());
            System.out.println(item.getIdUsuario());

            // User id and point code go through String.valueOf before display; the point name is
            // passed to setText as returned.
            tvCodUsuario.setText(String.valueOf(item.getIdUsuario()));
            tvCodPunto.setText(String.valueOf(item.getCodigoPuntoVenta()));
            tvNombrePunto.setText(item.getNombrePuntoVenta());
        }

        @Override
        public void onClick(View v) {
            System.out.println("onclick puntosventaadapter >>>> ");
            OnItemClickListener listener = parent.getOnItemClickListener();
            // Taps do nothing until a listener has been set.
            if (listener != null){
                listener.onItemClick(ViewHolder.this, getPosition(), v.getId());
            }
        }

    }

    public interface OnItemClickListener{
        public void onItemClick(PointSaleAdapter.ViewHolder holder, int posicion, int id);

    }

    /**
     * The position must be a valid index; notifyItemRemoved refreshes just that row and shifts
     * those after it.
     */
    public void remove(int position) {
        mPuntos.remove(position);
        notifyItemRemoved(position);
    }

    public void removeAll() {
        mPuntos.removeAll(mPuntos);
        notifyDataSetChanged();
    }

    /**
     * Both positions must be valid; the list changes first so rows rebound after notifyItemMoved
     * show the new order.
     */
    public void swap(int firstPosition, int secondPosition){
        Collections.swap(mPuntos, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
    }

    /**
     * Returns the displayed list itself, so outside edits show only after a notify call.
     */
    public List<PointSaleADT> getAllData(){
        return mPuntos;
    }
}
