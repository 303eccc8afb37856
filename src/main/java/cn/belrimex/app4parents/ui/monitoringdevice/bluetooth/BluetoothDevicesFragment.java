/*
 * Lists nearby Bluetooth devices and, when one is tapped, hands it to the view model to connect as
 * a monitoring device for the watched student, closing the screen when a device comes back. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, follows adapter and
 * discovery events. Each discovery round collects devices into a fresh list, passes it to the
 * adapter's swap when the round ends, and starts another round. Discovery starts only once the
 * location permissions are granted and Bluetooth is on, and refusing the permissions closes the
 * screen. View model streams drive the loading and error views, a progress dialog and the error
 * messages.
 */
package cn.belrimex.app4parents.ui.monitoringdevice.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.app.ProgressHUDFragment;

import java.util.ArrayList;
import java.util.List;

import me.galrara.autodispose.fragment.AutoDisposeListFragment;
import me.galrara.emptylayout.EmptyLayout;
import me.galrara.fragment.AlertDialogFragment;
import me.galrara.httpservice.RequestException;
import me.galrara.recyclerviewadapter.OnItemClickListener;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;

import pub.devrel.easypermissions.EasyPermissions;

public class BluetoothDevicesFragment extends AutoDisposeListFragment<RecyclerView.ViewHolder>
        implements EasyPermissions.PermissionCallbacks,
        OnItemClickListener<BluetoothDevice>,
        AlertDialogFragment.OnClickListener {
    private static final String FRAGMENT_TAG_PROGRESS_HUD = "progress_hud";
    private static final String FRAGMENT_TAG_MESSAGE = "alert:message";
    private static final int REQUEST_ENABLE_BLUETOOTH = 0x100;
    private static final int REQUEST_PERMISSIONS = 0x100;

    /**
     * Location permissions checked before the first discovery. A denial reported under
     * REQUEST_PERMISSIONS closes the screen.
     */
    private final String[] PERMISSIONS_REQUIRED = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private BluetoothAdapter mBluetooth;
    private BluetoothDevicesViewModel mViewModel;
    private BluetoothDeviceAdapter mAdapter;
    private StickyRecyclerHeadersDecoration mStickyHeadersDecoration;

    /**
     * Devices found in the current discovery round. It is replaced by a new list when a round
     * starts and handed to the adapter's swap when the round finishes.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<>();

    public static BluetoothDevicesFragment newInstance() {
        return new BluetoothDevicesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDefaultAdapter returns null on hardware without Bluetooth, which is why every later
        // use of mBluetooth checks for null first.
        mBluetooth = BluetoothAdapter.getDefaultAdapter();
        mAdapter = new BluetoothDeviceAdapter(this);
        mStickyHeadersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        final Context context = requireContext();
        final String studentId = DefaultUserUtils.getWatchingStudentId(context);
        // The factory runs only when no view model is stored for this fragment yet, so the student
        // id read above is applied once, on first creation.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                final BluetoothDevicesViewModel viewModel = BluetoothDevicesViewModel.create(context);
                viewModel.setStudentId(studentId);
                return (T) viewModel;
            }
        }).get(BluetoothDevicesViewModel.class);
        // Seeds the enabled flag, with missing hardware counted as disabled. Because the flag is a
        // BehaviorSubject, the observer added in onViewCreated receives this value at once and
        // picks the loading or error view.
        mViewModel.setBluetoothEnabled(mBluetooth != null && mBluetooth.isEnabled());
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the context for the fragment's whole life rather than its view's, and
        // unregistered in onDestroy.
        context.registerReceiver(mReceiver, filter);
    }

    @Override
    public EmptyLayout onCreateEmptyLayout(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EmptyLayout emptyLayout = super.onCreateEmptyLayout(inflater, container, savedInstanceState);
        emptyLayout.setErrorView(R.layout.include_state_warning);
        return emptyLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BluetoothDevicesFragment fragment = this;
        final Context context = requireContext();
        getListView().addItemDecoration(mStickyHeadersDecoration);
        setAdapter(mAdapter);
        // The error button closes the screen when there is no adapter, asks the system to turn
        // Bluetooth on when it is off, and does nothing when it is already on.
        setOnErrorButtonClickListener(v -> enableBluetooth());
        // Each stream moves to the main thread before touching views and is disposed automatically
        // through AutoDispose tied to this fragment.
        mViewModel.isBluetoothEnabled()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(isBluetoothEnabled -> fragment.applyBluetoothEnabledState(isBluetoothEnabled));
        mViewModel.getState()
                .observeOn(SchedulerProvider.ui())
                .filter(AuthenticationUtils.requireAuthorized(context))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(state -> fragment.applyState(state));
        mViewModel.getDevice()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(device -> fragment.finishConnect(device));
        mViewModel.getErrorToast()
                .observeOn(SchedulerProvider.ui())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(e -> fragment.handleError(e));
        // If the permissions are missing, this only requests them, and discovery then starts from
        // onPermissionsGranted.
        attemptStartDiscovery();
    }

    private void enableBluetooth() {
        if (mBluetooth == null) {
            // Without Bluetooth the error button only closes the screen
            requireActivity().finish();
            return;
        }
        if (mBluetooth.isEnabled()) {
            return;
        }
        // The system shows its own enable prompt and the answer arrives in onActivityResult. The
        // STATE_ON broadcast also starts discovery once the adapter is on.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
    }

    /**
     * true shows the loading view while devices are awaited. false shows the error view, whose
     * texts depend on whether Bluetooth hardware exists: missing hardware offers only a close
     * button, while a disabled adapter offers to enable it.
     */
    private void applyBluetoothEnabledState(boolean isEnabled) {
        if (isEnabled) {
            showLoadingView();
        } else {
            showErrorView();
            if (mBluetooth == null) {
                setErrorTitle(R.string.bluetooth_not_found);
                setErrorButtonText(R.string.close);
            } else {
                setErrorTitle(R.string.bluetooth_disabled);
                setErrorMessage(R.string.prompt_bluetooth_disabled);
                setErrorButtonText(R.string.bluetooth_enable);
            }
        }
    }

    /**
     * A running state shows a non-cancelable progress dialog unless one with the same tag is
     * already attached, so repeated running states don't stack dialogs. Any other state dismisses
     * the dialog if it is present.
     */
    private void applyState(State state) {
        if (state.isRunning()) {
            final FragmentManager fm = getChildFragmentManager();
            final Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG_PROGRESS_HUD);
            if (fragment instanceof ProgressHUDFragment) {
                return;
            }
            ProgressHUDFragment progressHUD = ProgressHUDFragment.newInstance();
            progressHUD.setMessage(R.string.prompt_waiting);
            progressHUD.setCancelable(false);
            progressHUD.show(fm, FRAGMENT_TAG_PROGRESS_HUD);
        } else {
            final FragmentManager fm = getChildFragmentManager();
            final Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG_PROGRESS_HUD);
            if (fragment instanceof ProgressHUDFragment) {
                ((ProgressHUDFragment) fragment).dismiss();
            }
        }
    }

    /**
     * Any device emitted by the view model ends this screen by finishing the host activity.
     */
    private void finishConnect(MonitoringDevice device) {
        final FragmentActivity activity = requireActivity();
        activity.finish();
    }

    /**
     * Request failures get a dialog that names the device, and other errors become a toast through
     * AppErrors.
     */
    private void handleError(Throwable e) {
        final Context context = requireContext();
        if (e instanceof RequestException) {
            toastRequestException((RequestException) e);
        } else {
            AppErrors.toast(context, e);
        }
    }

    /**
     * Builds the failure dialog from the device most recently passed to connect, naming it by name
     * or, when that is null or empty, by address. The dialog cannot be cancelled, so it closes
     * only through its OK button, which onClick turns into finishing the screen.
     */
    private void toastRequestException(RequestException e) {
        final Context context = requireContext();
        final String reason = AppErrors.getMessage(context, e);
        final BluetoothDevice bluetoothDevice = mViewModel.getBluetoothDevice();
        final AlertDialogFragment alert = AlertDialogFragment.newInstance();
        alert.setTitle(getString(R.string.prompt_monitoring_device_connect_failed));
        final String name = bluetoothDevice.getName();
        final String address = bluetoothDevice.getAddress();
        if (TextUtils.isEmpty(name)) {
            alert.setMessage(getString(R.string.prompt_monitoring_device_connect_failed_2_f, reason, address));
        } else {
            alert.setMessage(getString(R.string.prompt_monitoring_device_connect_failed_2_f, reason, name));
        }
        alert.setPositive(getString(R.string.ok));
        alert.setCancelable(false);
        alert.show(getChildFragmentManager(), FRAGMENT_TAG_MESSAGE);
    }

    @Override
    public void onClick(AlertDialogFragment fragment, DialogInterface dialog, int which) {
        // The tag check limits the finish to the positive button of the connection-failure dialog.
        if (FRAGMENT_TAG_MESSAGE.equals(fragment.getTag())
                && which == DialogInterface.BUTTON_POSITIVE) {
            final FragmentActivity activity = requireActivity();
            activity.finish();
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to STATE_OFF and so counts as disabled. Transitional
                // states such as turning on or off also fall into the else branch and empty the
                // list.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON) {
                    mViewModel.setBluetoothEnabled(true);
                    // Turning Bluetooth on starts a round right away, without waiting for the
                    // user.
                    startDiscovery();
                } else {
                    mViewModel.setBluetoothEnabled(false);
                    mAdapter.clear();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // A new list per round means the list handed to swap at the end of the previous
                // round is not added to any further.
                mDevices = new ArrayList<>();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mAdapter.swap(mDevices);
                // A new round starts as soon as one ends, so scanning keeps going while the screen
                // is open until it is cancelled in onDestroy.
                startDiscovery();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The device is added to the adapter at once, so it appears during the round, and
                // to the round list for the swap at its end. Both contains checks stop repeated
                // found broadcasts for one device from adding it twice.
                if (!mAdapter.contains(device)) {
                    mAdapter.add(device);
                }
                if (!mDevices.contains(device)) {
                    mDevices.add(device);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            }
        }
    };

    /**
     * When permissions are missing, EasyPermissions shows the rationale and requests them. The
     * answer comes back through onRequestPermissionsResult.
     */
    private void attemptStartDiscovery() {
        final Context context = requireContext();
        if (EasyPermissions.hasPermissions(context, PERMISSIONS_REQUIRED)) {
            startDiscovery();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.prompt_permissions_required), REQUEST_PERMISSIONS,
                    PERMISSIONS_REQUIRED);
        }
    }

    /**
     * Does nothing without an adapter, while Bluetooth is off, or while a round is already
     * running, so repeated calls from broadcasts, activity results and permission grants start at
     * most one round.
     */
    private void startDiscovery() {
        if (mBluetooth != null && mBluetooth.isEnabled() && !mBluetooth.isDiscovering()) {
            mBluetooth.startDiscovery();
        }
    }

    @Override
    public void onItemClick(BluetoothDevice item, int position) {
        // Only records the device in the view model. The connection's progress, result or error
        // comes back through the streams subscribed in onViewCreated.
        mViewModel.connect(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_PERMISSIONS) {
            final Context context = requireContext();
            // Re-checks the whole set, because this callback can report only some of the requested
            // permissions as granted.
            if (EasyPermissions.hasPermissions(context, PERMISSIONS_REQUIRED)) {
                startDiscovery();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_PERMISSIONS) {
            final FragmentActivity activity = requireActivity();
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            // Runs whatever the user answered. If the request was refused, the isEnabled check
            // inside startDiscovery makes this do nothing.
            startDiscovery();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final Context context = requireContext();
        // Unregistering before cancelling means the discovery-finished broadcast caused by the
        // cancel can no longer start a new round.
        context.unregisterReceiver(mReceiver);
        cancelDiscovery();
    }

    private void cancelDiscovery() {
        if (mBluetooth != null && mBluetooth.isEnabled() && mBluetooth.isDiscovering()) {
            mBluetooth.cancelDiscovery();
        }
    }
}
