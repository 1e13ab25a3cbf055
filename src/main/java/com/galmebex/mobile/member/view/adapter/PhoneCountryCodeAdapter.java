/*
 * Lists the entries of a JSONArray, reading each object's name and code fields, with a radio
 * button marking the chosen entry. Tapping a row or its radio stores that position, passes the
 * entry's code to PhoneCountryCodeListener, and rebinds all rows so that only the chosen radio is
 * checked. Every row can be chosen; no position is excluded.
 */
package com.galmebex.mobile.member.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.mobile.member.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PhoneCountryCodeAdapter extends RecyclerView.Adapter<PhoneCountryCodeAdapter.ViewHolder> {
    private JSONArray mCountryCodeList;
    /**
     * -1 matches no row index, so every radio starts unchecked.
     */
    private int lastCheckedPosition = -1;
    private PhoneCountryCodeListener phoneCountryCodeListener;

    public PhoneCountryCodeAdapter(JSONArray mCountryCodeList, PhoneCountryCodeListener phoneCountryCodeListener) {
        this.mCountryCodeList = mCountryCodeList;
        this.phoneCountryCodeListener = phoneCountryCodeListener;
    }

    @Override
    public int getItemCount() {
        return mCountryCodeList.length();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Set before the JSON reads so that a row with bad data still gets its check state
        // refreshed.
        holder.radio_country_code.setChecked(position == lastCheckedPosition);
        try {
            holder.text_country_name.setText(mCountryCodeList.getJSONObject(position).getString("name"));
            holder.text_country_code.setText(mCountryCodeList.getJSONObject(position).getString("code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_country_code, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout layout_country_code;
        RadioButton radio_country_code;
        TextView text_country_name, text_country_code;

        public ViewHolder(View v) {
            super(v);

            layout_country_code = (ConstraintLayout) v.findViewById(R.id.layout_country_code);
            radio_country_code = (RadioButton) v.findViewById(R.id.radio_country_code);
            text_country_name = (TextView) v.findViewById(R.id.text_country_name);
            text_country_code = (TextView) v.findViewById(R.id.text_country_code);

            layout_country_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        lastCheckedPosition = getAdapterPosition();
                        // If reading the code fails, the new position is already stored, but
                        // neither the callback nor the rebind runs.
                        phoneCountryCodeListener.onCountryCodeSelect(mCountryCodeList.getJSONObject(lastCheckedPosition).getString("code"));
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Mirrors the row tap so that a tap on the radio itself reports the same code.
            radio_country_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        lastCheckedPosition = getAdapterPosition();
                        phoneCountryCodeListener.onCountryCodeSelect(mCountryCodeList.getJSONObject(lastCheckedPosition).getString("code"));
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

}
