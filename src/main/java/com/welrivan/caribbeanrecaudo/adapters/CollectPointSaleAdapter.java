/*
 * Shows collection rows for points of sale in a RecyclerView, each with a seller spinner, and
 * filters them by banca name. Two caller lists are kept: mPoints holds the rows on screen and
 * mPointsFull holds every point; the filter scans mPointsFull and refills mPoints, while remove
 * and removeAll change both. onBindViewHolder fills the text views, builds the row's seller list
 * for its spinner and picks colours and labels from the sign of the total. Taps on the card, the
 * collect button or the delete button reach one listener with the row position, the tapped view id
 * and the selected seller's name.
 */
package com.welrivan.caribbeanrecaudo.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.R;
import com.welrivan.caribbeanrecaudo.adt.SellerADT;
import com.welrivan.caribbeanrecaudo.general.SellerItemAdapter;
import com.welrivan.caribbeanrecaudo.help.Constants;
import com.welrivan.caribbeanrecaudo.help.Utilities;
import com.welrivan.caribbeanrecaudo.objects.CollectPointSale;
import com.welrivan.caribbeanrecaudo.objects.Seller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Carga el recaudo de los puntos de venta, filtrable por nombre de banca.
 * @project CaribbeanRecaudo.
 *
 */
public class CollectPointSaleAdapter extends RecyclerView.Adapter<CollectPointSaleAdapter.ViewHolder> implements Filterable {

    /**
     * mPoints drives getItemCount and binding; mPointsFull is the source scanned by the filter and
     * the list getAllData returns.
     */
    private List<CollectPointSale> mPoints, mPointsFull;
    private Context mContext;
    private Activity mActivity;
    /**
     * Replaced on every bind and handed to the bound holder, so after binding it only holds the
     * sellers of the last row bound.
     */
    private ArrayList<SellerADT> lsSeller;
    public OnItemClickListener onItemClickListener;
    /**
     * Static and public, so one selected seller name is shared by all instances.
     */
    public static String sbNombreVendedor;
    /**
     * Replaced by each filter run; its latest value is the list placed in that run's results.
     */
    private ArrayList<CollectPointSale> filteredList;

    public CollectPointSaleAdapter(Context context, List<CollectPointSale> points, List<CollectPointSale> pointsFull, Activity activity) {
        mContext = context;
        mPoints = points;
        mPointsFull = pointsFull;
        mActivity = activity;
        filteredList = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public CollectPointSaleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_collectpointsale, parent, false);

        CollectPointSaleAdapter.ViewHolder viewHolder = new CollectPointSaleAdapter.ViewHolder(view, this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CollectPointSaleAdapter.ViewHolder holder, int position) {
        // Each holder keeps the seller list of the row it shows, for its own spinner.
        lsSeller = new ArrayList<>();
        holder.lsSeller = lsSeller;
        holder.tvBancaName.setText(mPoints.get(position).getBancaName());
        holder.tvAddressBanca.setText(mPoints.get(position).getAddress());
        // The total is a numeric string parsed to a double and formatted without decimals; text
        // that Double.parseDouble cannot read throws NumberFormatException and the bind fails.
        holder.tvTotal.setText(Utilities.formatDoubleStringSinDecimales(Double.parseDouble(mPoints.get(position).getTotal())));
        holder.tvBriefcase.setText(mPoints.get(position).getBriefcase());
        holder.tvAwardsValue.setText(mPoints.get(position).getAwardsValue());
        holder.etCollectValue.setText(mPoints.get(position).getCollectValue());

        for (int i = 0; i < mPoints.get(position).getLstSeller().size(); i++){
            Seller datos = mPoints.get(position).getLstSeller().get(i);
            // Seller ids arrive as strings and are parsed to int; a non-numeric id throws
            // NumberFormatException.
            int idSeller = Integer.parseInt(datos.getIdSeller());
            String name = datos.getName();
            String missing = datos.getMissing();

            SellerADT crearDatos = new SellerADT(idSeller, name, missing);

            lsSeller.add(crearDatos);
        }

        // A new SellerItemAdapter is created per bind, so a recycled holder's spinner shows only
        // the sellers of the row now bound.
        SellerItemAdapter adapter = new SellerItemAdapter(mActivity, lsSeller);
        holder.spnVendedor.setAdapter(adapter);

        // Both branches set the visibility so a recycled holder does not keep the expanded or
        // collapsed state of its previous row.
        if (mPoints.get(position).isExposed()) {
            holder.llContent.setVisibility(View.VISIBLE);
        }else{
            holder.llContent.setVisibility(View.GONE);
        }

        // Shows the missing amount of the seller at the spinner's current selection; the row needs
        // at least one seller, since an empty list leaves no valid index to read.
        holder.tvMissing.setText(lsSeller.get(holder.spnVendedor.getSelectedItemPosition()).getSbMissing());

        // Un total con guion es negativo: el punto debe recibir dinero en vez de entregarlo
        if (mPoints.get(position).getTotal().contains(Constants.SEPARADOR_GUION)){
            // Colour, button text and concept label are set in both branches so a recycled holder
            // never keeps the look of the other case.
            holder.tvTotal.setTextColor(mContext.getResources().getColor(R.color.colorButtonCancelar));
            holder.btnCollectCash.setText(mContext.getString(R.string.btn_entregar));
            holder.tvConcept.setText(mContext.getString(R.string.lbl_miss));
        }else{
            holder.tvTotal.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
            holder.btnCollectCash.setText(mContext.getString(R.string.lbl_collect_pay));
            holder.tvConcept.setText(mContext.getString(R.string.lblTotalRecaudo));
        }

    }

    @Override
    public int getItemCount() {
        return mPoints.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView tvBancaName, tvAddressBanca, tvTotal, tvBriefcase, tvAwardsValue, tvMissing, tvConcept;
        public LinearLayout llContent, llDetails, llTotal;
        public Spinner spnVendedor;
        public EditText etCollectValue;
        public ImageButton btnDelete;
        public Button btnCollectCash;
        public CardView cvCollect;
        /**
         * Set by onBindViewHolder before the spinner listener or onClick reads it; its indexes
         * match the spinner items because the spinner's adapter wraps this same list.
         */
        private ArrayList<SellerADT> lsSeller;

        private CollectPointSaleAdapter parent;

        public ViewHolder(View v, CollectPointSaleAdapter parent) {
            super(v);
            cvCollect = (CardView)v.findViewById(R.id.cvCollect);
            tvBancaName = (TextView)v.findViewById(R.id.tvBancaName);
            tvAddressBanca = (TextView)v.findViewById(R.id.tvAddressBanca);
            llContent = (LinearLayout)v.findViewById(R.id.llContent);
            llDetails = (LinearLayout)v.findViewById(R.id.llDetails);
            tvTotal = (TextView)v.findViewById(R.id.tvTotal);
            llTotal = (LinearLayout)v.findViewById(R.id.llTotal);
            spnVendedor = (Spinner)v.findViewById(R.id.spnVendedor);
            tvBriefcase = (TextView)v.findViewById(R.id.tvBriefcase);
            tvAwardsValue = (TextView)v.findViewById(R.id.tvAwardsValue);
            tvMissing = (TextView)v.findViewById(R.id.tvMissing);
            tvConcept = (TextView)v.findViewById(R.id.tvConcept);
            etCollectValue = (EditText)v.findViewById(R.id.etCollectValue);
            btnDelete = (ImageButton)v.findViewById(R.id.btnDelete);
            btnCollectCash = (Button)v.findViewById(R.id.btnCollectCash);

            // Registered once in the constructor, but reads the lsSeller field when it fires, so
            // it always uses the sellers of the row the holder is bound to at that moment.
            spnVendedor.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Fires on the initial selection too; reads this row's own sellers.
                            tvMissing.setText(lsSeller.get(position).getSbMissing());
                            // Writes the static name shared by every instance, so the latest
                            // selection in any row wins.
                            sbNombreVendedor = lsSeller.get(position).getSbName();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    }
            );

            // The three click targets share one onClick; the listener tells them apart by the view
            // id it receives.
            cvCollect.setOnClickListener(this);
            btnCollectCash.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            this.parent = parent;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in the adapter, which can be
            // RecyclerView.NO_POSITION (-1) while an update is pending; the value reaches the
            // listener as is.
            int posicion = getAdapterPosition();
            OnItemClickListener listener = parent.getOnItemClickListener();
            if (listener != null){
                // The seller name is read from this holder's own list at the spinner's selection,
                // not from the static sbNombreVendedor.
                listener.onItemClick(CollectPointSaleAdapter.ViewHolder.this, posicion, v.getId(), lsSeller.get(spnVendedor.getSelectedItemPosition()).getSbName());
            }
        }

    }

    public interface OnItemClickListener{
        public void onItemClick(CollectPointSaleAdapter.ViewHolder holder, int posicion, int id, String name);

    }

    public void removeAll() {
        // Both the rows on screen and the full list are emptied, so a later filter finds nothing.
        mPoints.removeAll(mPoints);
        mPointsFull.clear();
        notifyDataSetChanged();
    }

    /**
     * The point is fetched before removal so the same object can also be removed from mPointsFull,
     * which keeps a later filter from bringing it back; List.remove(Object) drops the first equals
     * match.
     */
    public void remove(int position) {
        CollectPointSale point = mPoints.get(position);
        mPoints.remove(position);
        mPointsFull.remove(point);
        notifyItemRemoved(position);
    }

    /**
     * Only the visible list is swapped; mPointsFull keeps its order, so the next filter run shows
     * rows in the full list's order again.
     */
    public void swap(int firstPosition, int secondPosition){
        Collections.swap(mPoints, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
    }

    /**
     * Returns the full list, not the filtered rows on screen.
     */
    public List<CollectPointSale> getAllData(){
        return mPointsFull;
    }

    @Override
    public Filter getFilter() {
        // The same Filter instance is returned on every call.
        return bancaNameFilter;
    }

    private Filter bancaNameFilter
            = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Each run fills a new list, so a later run never changes a result still being
            // published.
            filteredList = new ArrayList<>();
            Log.e("filter","cantidad -> " + mPointsFull.size());

            // A null or empty constraint gives every point, in mPointsFull order.
            if (constraint == null || constraint.length() == 0) {
                Log.e("filter", "todas " + mPointsFull.size());
                filteredList.addAll(mPointsFull);
            }
            else {
                // Matching is a case-insensitive substring test on the trimmed constraint, e.g. "
                // nor " becomes "nor", which matches "Banca Norte" because its lowercase form
                // "banca norte" contains it.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (CollectPointSale item : mPointsFull) {
                    Log.e("filter","listando -> " + item.getBancaName());
                    if (item.getBancaName().toLowerCase().contains(filterPattern)) {
                        Log.e("filter","agrego -> " + item.getBancaName());

                        filteredList.add(item);
                    }
                }
            }
            Log.e("filter","constraint -> " + (constraint == null ? 0 : constraint.length()));

            FilterResults results = new FilterResults();
            results.values = filteredList;
            // The count equals the size of the list handed back in values.
            results.count = filteredList.size();

            Log.e("filter","resultado -> " + results.count);
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs this on the UI thread after performFiltering; mPoints is cleared and
            // refilled in place, so the list the caller passed as points now holds only the
            // matching rows.
            mPoints.clear();
            mPoints.addAll((ArrayList) results.values);
            notifyDataSetChanged();
        }
    };
}
