/*
 * Shows discovered Bluetooth devices as a list under one sticky header and reports row taps to the
 * listener given at construction. Each row holder keeps the device it was last bound to. The click
 * handler, set up when the holder is created, reads that field at click time, so a recycled row
 * reports the device it shows now. The header text is fixed when the header holder is built, so
 * header binding has nothing left to do.
 */
package cn.belrimex.app4parents.ui.monitoringdevice.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import me.galrara.recyclerviewadapter.OnItemClickListener;
import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;

public class BluetoothDeviceAdapter
        extends RecyclerArrayAdapter<BluetoothDevice, RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<BluetoothDeviceAdapter.StickyHeaderHolder> {
    private final OnItemClickListener<BluetoothDevice> mOnItemClickListener;

    public BluetoothDeviceAdapter(OnItemClickListener<BluetoothDevice> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public StickyHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return StickyHeaderHolder.create(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHolder holder = ItemViewHolder.create(parent);
        // The listener is attached once per holder, not on every bind, and holder.device is read
        // when the click happens, so it matches the most recent bind.
        holder.itemView.setOnClickListener(v ->
                mOnItemClickListener.onItemClick(holder.device, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BluetoothDevice device = getItem(position);
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(device);
        }
    }

    /**
     * Left empty because the header title is set once in the holder's constructor and does not
     * change with position.
     */
    @Override
    public void onBindHeaderViewHolder(StickyHeaderHolder holder, int position) {

    }

    /**
     * With one id for every position, the decoration draws a single header over the whole list.
     */
    @Override
    public long getHeaderId(int position) {
        // Headers have the same id
        return 0;
    }

    public static class StickyHeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        static StickyHeaderHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sticky_header, parent, false);
            return new StickyHeaderHolder(itemView);
        }

        StickyHeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.title);
            titleView.setText(R.string.bluetooth_devices_available);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        BluetoothDevice device;
        TextView nameText;

        static ItemViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bluetooth_device, parent, false);
            return new ItemViewHolder(itemView);
        }

        ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(android.R.id.text1);
        }

        /**
         * Shows the hardware address when the name is null or empty. A device with no name shows
         * its address, and a named device shows its name.
         */
        void bind(BluetoothDevice device) {
            this.device = device;
            String name = device.getName();
            String deviceId = device.getAddress();
            if (TextUtils.isEmpty(name)) {
                nameText.setText(deviceId);
            } else {
                nameText.setText(name);
            }
        }
    }
}
