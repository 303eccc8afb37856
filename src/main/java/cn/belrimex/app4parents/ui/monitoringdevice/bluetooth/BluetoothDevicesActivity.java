/*
 * Single-fragment screen that hosts the fragment from BluetoothDevicesFragment.newInstance and
 * calls applyHomeAsUpIndicator after the base onCreate.
 */
package cn.belrimex.app4parents.ui.monitoringdevice.bluetooth;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.galrara.appcompat.SingleFragmentActivityBase;

public class BluetoothDevicesActivity extends SingleFragmentActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHomeAsUpIndicator();
    }

    @Override
    protected Fragment createFragment() {
        return BluetoothDevicesFragment.newInstance();
    }
}
