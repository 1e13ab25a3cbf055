/*
 * Binds a list of DeviceObject entries into rows that show name, model and last update time,
 * coloured for a dark or light page theme. The first row is drawn as the current device and cannot
 * be picked; any other row is picked by tapping the row or its radio button. A pick stores the
 * position in lastCheckedPosition, reports the device id and name to DeviceListener, and rebinds
 * every row so that only that row's radio shows checked. resetCheckedPosition clears the pick but
 * does not redraw rows by itself.
 */
package com.galmebex.mobile.member.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.model.DeviceObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<DeviceObject> deviceList;
    /**
     * -1 matches no position, so every radio binds unchecked until a row is picked.
     */
    private int lastCheckedPosition = -1;
    private String pageTheme;
    private DeviceListener deviceListener;

    public DeviceAdapter(Context context, ArrayList<DeviceObject> deviceList, String pageTheme, DeviceListener listener) {
        mContext = context;
        this.deviceList = deviceList;
        this.pageTheme = pageTheme;
        deviceListener = listener;
    }

    /**
     * Only clears the field; rows already on screen keep their check until they are rebound, for
     * example after a notify call.
     */
    public void resetCheckedPosition() {
        lastCheckedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.device_name.setText(deviceList.get(position).getName());
        holder.device_model.setText(deviceList.get(position).getModel());
        holder.time_content.setText(getDateText(deviceList.get(position).getUpdatedTime(), Locale.TAIWAN));
        // Set on every bind because a recycled holder still carries the checked state of the row
        // it showed before.
        holder.radio_device.setChecked(position == lastCheckedPosition);

        // Any theme string other than Bundle_Theme_Dark gets the light colours; pageTheme must not
        // be null, since equals is called on it.
        if (pageTheme.equals("Bundle_Theme_Dark")) {
            holder.device_name.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.time_title.setTextColor(mContext.getResources().getColor(R.color.white_99));
            holder.device_model.setTextColor(mContext.getResources().getColor(R.color.white_99));
            holder.time_content.setTextColor(mContext.getResources().getColor(R.color.white_99));
        } else {
            holder.device_name.setTextColor(mContext.getResources().getColor(R.color.black_87));
            holder.time_title.setTextColor(mContext.getResources().getColor(R.color.black_99));
            holder.device_model.setTextColor(mContext.getResources().getColor(R.color.black_99));
            holder.time_content.setTextColor(mContext.getResources().getColor(R.color.black_99));
        }

        // Position 0 is always treated as the device in use: the time is hidden, the title gets a
        // coloured dot, and both the row and its radio are disabled so it cannot be picked.
        if (position == 0) {
            holder.time_title.setText(R.string.member_device_current_text);
            holder.time_content.setVisibility(View.INVISIBLE);
            holder.layout_device_list.setEnabled(false);
            holder.radio_device.setEnabled(false);
            if (pageTheme.equals("Bundle_Theme_Dark")) {
                holder.radio_device.setButtonDrawable(R.mipmap.icon_radiobutton_disable_lightbg);
                holder.time_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_yellow, 0, 0, 0);
                holder.time_title.setCompoundDrawablePadding(10);
                holder.time_title.setTextColor(mContext.getResources().getColor(R.color.squash));
            } else {
                holder.radio_device.setButtonDrawable(R.mipmap.icon_radiobutton_disable_lightbg);
                holder.time_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_blue, 0, 0, 0);
                holder.time_title.setCompoundDrawablePadding(10);
                holder.time_title.setTextColor(mContext.getResources().getColor(R.color.teal_blue));
            }
        } else {
            // Every change made for row 0 is undone here, because a holder recycled from row 0
            // would otherwise keep the dot, the hidden time and the disabled state.
            holder.time_title.setText(R.string.member_device_time_text);
            holder.time_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.time_content.setVisibility(View.VISIBLE);
            holder.layout_device_list.setEnabled(true);
            holder.radio_device.setEnabled(true);
            if (pageTheme.equals("Bundle_Theme_Dark")) {
                holder.radio_device.setButtonDrawable(R.drawable.icon_radio_delete_selector_dark);
            } else {
                holder.radio_device.setButtonDrawable(R.drawable.icon_radio_delete_selector_light);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_device, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout layout_device_list;
        RadioButton radio_device;
        TextView device_name, device_model, time_title, time_content;

        public ViewHolder(View v) {
            super(v);
            layout_device_list = (ConstraintLayout) v.findViewById(R.id.layout_device_list);
            radio_device = (RadioButton) v.findViewById(R.id.radio_device);
            device_name = (TextView) v.findViewById(R.id.device_name);
            device_model = (TextView) v.findViewById(R.id.device_model);
            time_title = (TextView) v.findViewById(R.id.time_title);
            time_content = (TextView) v.findViewById(R.id.time_content);

            layout_device_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the pick follows the row's current
                    // place in the list rather than the position it was bound at.
                    lastCheckedPosition = getAdapterPosition();
                    deviceListener.onDeviceSelect(deviceList.get(getAdapterPosition()).getId(), deviceList.get(getAdapterPosition()).getName());
                    // A full rebind is needed to uncheck the previously picked row, since only the
                    // newest position is stored.
                    notifyDataSetChanged();
                }
            });
            radio_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same handling as a row tap, so a tap on the radio itself also records and
                    // reports the pick.
                    lastCheckedPosition = getAdapterPosition();
                    deviceListener.onDeviceSelect(deviceList.get(getAdapterPosition()).getId(), deviceList.get(getAdapterPosition()).getName());
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Turns a UTC timestamp into local display text; for example, 08:30 in the input shows as
     * 16:30 on a device set to UTC+8. Null or empty input gives an empty string.
     */
    private String getDateText(String updateTime, Locale locale) {
        if (updateTime == null || updateTime.length() == 0) {
            return "";
        }
        // The trailing Z is matched as a literal, so the input must end in Z; a value with an
        // offset such as +08:00 fails to parse.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", locale);
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // No zone is set on this format, so it prints in the device's default time zone.
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", locale);
        String dateTime = "";
        try {
            Date date = utcFormat.parse(updateTime);
            dateTime = displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }
}
