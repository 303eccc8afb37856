/*
 * Background service that uploads a student's locally stored homework sessions to StudentService
 * and deletes each uploaded row from HomeworkDao. One action reports a single session found by its
 * date and answers through a ResultReceiver; the other reports every stored session for the
 * student and sends no reply. Each upload blocks until the service returns its report.
 */
package cn.belrimex.app4parents.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import cn.belrimex.app4parents.AppIntents;
import cn.belrimex.app4parents.database.HomeworkDao;
import cn.belrimex.app4parents.model.homework.HomeworkReport;
import cn.belrimex.app4parents.model.homework.PendingHomework;
import cn.belrimex.app4parents.network.service.StudentService;

import fit.knowhatodo.service.FitIntentService;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import me.galrara.utils.ListUtils;
import me.galrara.utils.calendar.CalendarUtils;
import me.galrara.utils.json.JSONUtils;
import me.galrara.utils.text.DateFormats;

public class ExerciseReportService extends FitIntentService {
    public static final String ACTION_REPORT_SINGLE = AppIntents.ACTION("REPORT_SINGLE");
    public static final String ACTION_REPORT_PENDING = AppIntents.ACTION("REPORT_PENDING");

    /**
     * Shared across all instances so each constructed service gets a distinct sequence number in
     * its name.
     */
    private final static AtomicInteger SN = new AtomicInteger(0);

    public ExerciseReportService() {
        super(makeServiceName());
    }

    /**
     * Builds a name from the next sequence number and the current time formatted as yyyy-MM-dd
     * HH:mm; e.g. sequence 2 gives ExerciseReportService-2 # followed by that time.
     */
    protected static String makeServiceName() {
        int sn = SN.getAndIncrement();
        long timestamp = CalendarUtils.timestamp();
        DateFormats.applyDateFormatPattern("yyyy-MM-dd HH:mm");
        String time = DateFormats.format(timestamp);
        return String.format(Locale.getDefault(), "ExerciseReportService-%d #%s", sn, time);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_REPORT_SINGLE.equals(action)) {
            onReportSingle(intent);
        } else if (ACTION_REPORT_PENDING.equals(action)) {
            onReportPending(intent);
        }
    }

    private void onReportSingle(Intent intent) {
        String studentId = intent.getStringExtra(EXTRA_STUDENT_ID);
        // The date's millisecond value, together with the student id, is the key for the DAO
        // lookup.
        Date target = (Date) intent.getSerializableExtra(EXTRA_TARGET_ID);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        Bundle resultData = new Bundle();

        HomeworkDao homeworkDao = getDatabase().getHomeworkDao();

        try {
            PendingHomework pendingHomework = homeworkDao.load(studentId, target.getTime());
            if (pendingHomework != null) {
                HomeworkReport report = reportSingle(pendingHomework, intent);
                // The row is deleted only after the upload returned a report; the reply is sent
                // either way.
                if (report != null) {
                    homeworkDao.delete(pendingHomework);
                }

                String json = JSONUtils.toJson(report);
                resultData.putString(RESULT, json);
                // Code 0 carries the report as JSON under RESULT; any exception below, including a
                // missing row, yields code -1 with the exception under ERROR.
                receiver.send(0, resultData);
            } else {
                // Nothing waits under this date, so the caller gets an error instead of no reply.
                throw new IllegalStateException("No pending homework at " + target);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultData.putSerializable(ERROR, e);
            receiver.send(-1, resultData);
        }
    }

    private HomeworkReport reportSingle(PendingHomework pendingHomework, Intent intent) {
        String studentId = intent.getStringExtra(EXTRA_STUDENT_ID);

        HomeworkReport report = createHttpService(StudentService.class, intent)
            .reportHomeworkDaily(studentId, pendingHomework.start, pendingHomework.end, pendingHomework.duration)
            .blockingSingle();

        return report;
    }

    private void onReportPending(Intent intent) {
        String studentId = intent.getStringExtra(EXTRA_STUDENT_ID);

        HomeworkDao homeworkDao = getDatabase().getHomeworkDao();

        List<PendingHomework> pendingHomeworkList = null;
        try {
            // A failed load is logged and treated like an empty list, so the method just returns.
            pendingHomeworkList = homeworkDao.loadAll(studentId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ListUtils.isEmpty(pendingHomeworkList)) {
            return;
        }

        // Each session is uploaded and deleted on its own; a failure is logged, leaves that row
        // stored, and does not stop the rest.
        for (PendingHomework pendingHomework : pendingHomeworkList) {
            try {
                if (pendingHomework != null) {
                    reportSingle(pendingHomework, intent);
                    homeworkDao.delete(pendingHomework);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
