/*
 * Row spec for the monitoring device row. The private constructor means instances come only from
 * create, which sets the row layout, and createBinder returns a RowSpecBinder for that same
 * layout.
 */
package cn.belrimex.app4parents.model.homework.rowspec;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.rowspec.common.RowSpec;
import cn.belrimex.app4parents.model.rowspec.common.rowbinder.RowSpecBinder;

import me.galrara.fragment.BaseDetailsFragment;

public class MonitoringDeviceSpec extends RowSpec {

    private MonitoringDeviceSpec() {}

    public static MonitoringDeviceSpec create() {
        MonitoringDeviceSpec spec = new MonitoringDeviceSpec();
        spec.setLayoutResource(R.layout.homeworkdetails_row_monitoring_device);
        return spec;
    }

    public static BaseDetailsFragment.RowBinder createBinder() {
        return RowSpecBinder.create(R.layout.homeworkdetails_row_monitoring_device);
    }

}
