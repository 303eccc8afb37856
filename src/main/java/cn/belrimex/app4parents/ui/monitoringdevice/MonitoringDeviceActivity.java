/*
 * Shows whether the watched student has a bound monitoring device and lets the user bind or unbind
 * it. A MonitoringDeviceViewModel, built through a factory with the student id, streams the
 * device, the disconnect state and errors onto the UI thread. An empty MAC address turns the
 * button into a bind action that opens the Bluetooth device list; a present address turns it into
 * an unbind action that asks for confirmation before calling disconnect. Every onResume asks the
 * view model to reload the device.
 */
package cn.belrimex.app4parents.ui.monitoringdevice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.ui.monitoringdevice.bluetooth.BluetoothDevicesActivity;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.uber.autodispose.AutoDispose;

import me.galrara.autodispose.appcompat.AutoDisposeActivity;
import me.galrara.fragment.AlertDialogFragment;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;

public class MonitoringDeviceActivity extends AutoDisposeActivity implements AlertDialogFragment.OnClickListener {

  /**
   * Request code passed to startActivityForResult when the Bluetooth scan screen is opened.
   */
  private static final int REQUEST_SCAN_DEVICE = 0x100;

  /**
   * Tag under which the unbind confirmation dialog is shown. onClick compares it with the dialog's
   * tag to know which dialog answered.
   */
  private static final String FRAGMENT_TAG_DISCONNECT = "mds:disconnect";

  private MonitoringDeviceViewModel mViewModel;

  private ImageView mConnectStateImage;
  private TextView mDeviceIDLabel;
  private TextView mDeviceIDText;
  private Button mConnectButton;

  /**
   * Holds the MAC address from the most recent device emission and fills the unbind prompt. It is
   * null or empty while no device is bound.
   */
  private String mDeviceId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyHomeAsUpIndicator();
    setContentView(R.layout.activity_monitoring_device);

    initViewModel();
    initViews();
    // The order matters: the view model must exist before bindViewModel subscribes, and the views
    // must be found first because the subscribers write to them.
    bindViewModel();
  }

  private void initViewModel() {
    String studentId = DefaultUserUtils.getWatchingStudentId(this);

    Context context = this;
    // ViewModelProvider calls this factory only when no instance is stored for this activity. The
    // student id is therefore captured and the remote sync started once, not again on a
    // configuration change.
    ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
      @NonNull
      @Override
      public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        MonitoringDeviceViewModel viewModel = MonitoringDeviceViewModel.create(context);
        viewModel.setStudentId(studentId);
        viewModel.syncDeviceInfosFromRemote();
        return (T) viewModel;
      }
    };
    ViewModelProvider viewModelProvider = new ViewModelProvider(this, factory);
    mViewModel = viewModelProvider.get(MonitoringDeviceViewModel.class);
  }

  private void initViews() {
    mConnectStateImage = findViewById(R.id.connect_state);
    mDeviceIDLabel = findViewById(R.id.deviceid_label);
    mDeviceIDText = findViewById(R.id.device_id);
    mConnectButton = findViewById(R.id.connect);
  }

  private void bindViewModel() {
    // Each stream is observed on the UI thread and disposed with the activity's lifecycle, so
    // callbacks can touch views directly.
    mViewModel.getDevice()
      .observeOn(SchedulerProvider.ui())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(device -> setMonitoringDevice(device));

    mViewModel.getDisconnectState()
      .observeOn(SchedulerProvider.ui())
      .filter(AuthenticationUtils.requireAuthorized(this))
      .as(AutoDispose.autoDisposable(this))
      .subscribe(state -> applyDisconnectState(state));

    mViewModel.getToastMessage()
      .observeOn(SchedulerProvider.ui())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(e -> AppErrors.toast(this, e));
  }

  private void setMonitoringDevice(MonitoringDevice device) {
    String macAddress = device.macAddress;
    mDeviceId = macAddress;
    // Each device emission replaces the button's text and click listener, so the button always
    // acts on the latest bound state.
    if (TextUtils.isEmpty(macAddress)) {
      mConnectStateImage.setImageResource(R.drawable.chartlet_monitoring_device_unbound);

      // INVISIBLE, not GONE, keeps the label's layout space, so the image and button don't shift
      // when a device is bound or unbound.
      mDeviceIDLabel.setVisibility(View.INVISIBLE);
      mDeviceIDText.setVisibility(View.INVISIBLE);

      mConnectButton.setText(R.string.monitoring_device_bind);
      mConnectButton.setOnClickListener((view) -> attemptConnect());
    } else {
      mConnectStateImage.setImageResource(R.drawable.chartlet_monitoring_device_bound);

      mDeviceIDLabel.setVisibility(View.VISIBLE);
      mDeviceIDText.setVisibility(View.VISIBLE);
      mDeviceIDText.setText(macAddress);

      mConnectButton.setText(R.string.monitoring_device_unbind);
      mConnectButton.setOnClickListener((view) -> attemptDisconnect());
    }
  }

  private void applyDisconnectState(State state) {
    boolean loading = state.isRunning();
    // While a disconnect is running, the button ignores taps, so repeated taps cannot queue extra
    // unbind requests.
    mConnectButton.setClickable(!loading);
  }

  private void attemptConnect() {
    Intent intent = new Intent(this, BluetoothDevicesActivity.class);
    startActivityForResult(intent, REQUEST_SCAN_DEVICE);
  }

  private void attemptDisconnect() {
    AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance();
    dialogFragment.setTitle(getString(R.string.monitoring_device_unbind));
    // The format string receives mDeviceId, which is the MAC address set by the last device
    // emission.
    String message = getString(R.string.prompt_monitoring_device_unbind_f, mDeviceId);
    dialogFragment.setMessage(message);
    dialogFragment.setPositive(getString(R.string.ok));
    dialogFragment.setNegative(getString(R.string.cancel));
    dialogFragment.show(getSupportFragmentManager(), FRAGMENT_TAG_DISCONNECT);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, including the first. The view model skips the reload when a load is
    // already running.
    mViewModel.reloadMonitoringDevicesInfos();
  }

  @Override
  public void onClick(AlertDialogFragment dialog, DialogInterface which, int option) {
    String tag = dialog.getTag();
    if (FRAGMENT_TAG_DISCONNECT.equals(tag)) {
      // Only the positive button unbinds; cancel or any other option leaves the device bound.
      if (option == DialogInterface.BUTTON_POSITIVE) {
        mViewModel.disconnect();
      }
    }
  }
}
