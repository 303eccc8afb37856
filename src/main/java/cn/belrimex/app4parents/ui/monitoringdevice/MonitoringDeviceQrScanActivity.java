/*
 * Scans a barcode, sends its text to MonitoringDeviceQrScanViewModel as the device IMEI to connect
 * for the watched student, and closes when a device comes back. Errors that are RequestExceptions
 * open a dialog that cannot be cancelled, showing the message and the IMEI, and its OK button
 * closes the screen. Any other error is written into the scanner's finder label as a retry prompt,
 * and the user can scan again.
 */
package cn.belrimex.app4parents.ui.monitoringdevice;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.belrimex.app4parents.AppErrors;
import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.model.hardware.MonitoringDevice;
import cn.belrimex.app4parents.util.AuthenticationUtils;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.uber.autodispose.AutoDispose;

import fit.knowhatodo.app.barcode.BarcodeScanActivity;

import me.galrara.fragment.AlertDialogFragment;
import me.galrara.httpservice.RequestException;
import me.galrara.repository.State;
import me.galrara.repository.provider.SchedulerProvider;

public class MonitoringDeviceQrScanActivity extends BarcodeScanActivity implements AlertDialogFragment.OnClickListener {

  private static final String FRAGMENT_TAG_MESSAGE = "alert:message";

  private MonitoringDeviceQrScanViewModel mViewModel;

  /**
   * The most recent error from the view model. handleError sets it before calling either error
   * path, and both paths read it.
   */
  private Throwable mToastError;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyHomeAsUpIndicator();

    initViewModel();
    bindViewModel();
  }

  private void initViewModel() {
    String studentId = DefaultUserUtils.getWatchingStudentId(this);

    Context context = this;
    ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
      @NonNull
      @Override
      public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        MonitoringDeviceQrScanViewModel viewModel = MonitoringDeviceQrScanViewModel.create(context);
        viewModel.setStudentId(studentId);
        return (T) viewModel;
      }
    };
    ViewModelProvider viewModelProvider = new ViewModelProvider(this, factory);
    mViewModel = viewModelProvider.get(MonitoringDeviceQrScanViewModel.class);
  }

  private void bindViewModel() {
    mViewModel.getState()
      .observeOn(SchedulerProvider.ui())
      .filter(AuthenticationUtils.requireAuthorized(this))
      .as(AutoDispose.autoDisposable(this))
      .subscribe(state -> applyState(state));

    mViewModel.getDevice()
      .observeOn(SchedulerProvider.ui())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(device -> finishScan(device));

    mViewModel.getToastMessage()
      .observeOn(SchedulerProvider.ui())
      .as(AutoDispose.autoDisposable(this))
      .subscribe(e -> handleError(e));
  }

  private void applyState(State state) {
  }

  private void finishScan(MonitoringDevice device) {
    finish();
  }

  private void handleError(Throwable e) {
    mToastError = e;
    // Request failures need the user to acknowledge them and then leave; every other error keeps
    // the scanner open with a retry label.
    if (e instanceof RequestException) {
      toastRequestException();
    } else {
      updateFinderLabel();
    }
  }

  private void updateFinderLabel() {
    Throwable e = mToastError;
    // When mToastError is non-null and not a RequestException, the label shows the retry prompt
    // with the error message. A RequestException leaves the label unchanged, and a null error
    // shows the plain retry prompt.
    if (e != null) {
      // Show the retry prompt with the error message on the finder label
      if (!(e instanceof RequestException)) {
        String errorMsg = AppErrors.getMessage(this, e);
        String label = getString(R.string.prompt_barcode_retry_f, errorMsg);
        setLabelText(label);
      }
    } else {
      setLabelText(getString(R.string.prompt_barcode_retry));
    }
  }

  private void toastRequestException() {
    // The cast holds because handleError calls this method only after checking that mToastError is
    // a RequestException.
    final String errorMessage = AppErrors.getMessage(this, (RequestException) mToastError);

    // The last IMEI passed to connect, taken from the view model's BehaviorSubject.
    String imei = mViewModel.getIMEI();

    AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance();
    dialogFragment.setTitle(getString(R.string.prompt_monitoring_device_connect_failed));
    String message = getString(R.string.prompt_monitoring_device_connect_failed_f, errorMessage, imei);
    dialogFragment.setMessage(message);
    dialogFragment.setPositive(getString(R.string.ok));
    // The dialog cannot be cancelled, so the user must press OK, and that press reaches onClick
    // and finishes the activity.
    dialogFragment.setCancelable(false);
    dialogFragment.show(getSupportFragmentManager(), FRAGMENT_TAG_MESSAGE);
  }

  @Override
  public void onClick(AlertDialogFragment dialog, DialogInterface which, int option) {
    String tag = dialog.getTag();
    if (FRAGMENT_TAG_MESSAGE.equals(tag)) {
      if (option == DialogInterface.BUTTON_POSITIVE) {
        finish();
      }
    }
  }

  @Override
  public void onBarcodeResult(BarcodeResult result) {
    super.onBarcodeResult(result);
    // Each scan pushes its text as a new IMEI. The view model then issues one connect request per
    // scan, even when the same code is scanned twice.
    mViewModel.connect(result.getText());
  }
}
