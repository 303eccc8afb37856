/*
 * Records microphone audio into an AAC-encoded MPEG-4 .m4a file named after the current
 * millisecond time, inside an app-specific "audios" directory. start() sets up and starts a
 * MediaRecorder, and only when that succeeds does it store the recorder, its file and the
 * recording flag. stop() takes that recorder, stops and releases it, and clears the flag.
 * getPath() still returns the last file after stop(), so callers can read it once recording has
 * ended.
 */
package me.galrara.media;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 封装录音，免去手动释放等操作
 */
public class AudioRecordHelper {

    private static final String TAG = "AudioRecordHelper";

    private Context mContext;

    private File mPath;
    private MediaRecorder mRecorder;
    private boolean mRecording;

    public AudioRecordHelper(Context context) {
        mContext = context;
    }

    /**
     * Starts recording into a new file. The fields are set only after start() succeeds, so after
     * a failure getPath() and isRecording() keep their earlier values.
     */
    public void start() {
        File path = generateOutputFile();
        MediaRecorder recorder = new MediaRecorder();
        try {
            //noinspection ResultOfMethodCallIgnored
            path.getParentFile().mkdirs();

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioEncodingBitRate(44100);
            recorder.setOutputFile(path.getAbsolutePath());
            recorder.prepare();
            recorder.start();

            mPath = path;
            mRecorder = recorder;
            mRecording = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // The recorder was never stored in mRecorder, so stop() could not reach it; releasing
            // it here frees the native recorder.
            recorder.release();
        }
    }

    private File generateOutputDirectory() {
        File dir = mContext.getExternalFilesDir("audios");
        // getExternalFilesDir returns null when shared storage is unavailable, and the app's
        // internal files directory is used instead.
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), "audios");
        }
        return dir;
    }

    private File generateOutputFile() {
        String filename = System.currentTimeMillis() + ".m4a";
        return new File(generateOutputDirectory(), filename);
    }

    public File getPath() {
        return mPath;
    }

    public void stop() {
        MediaRecorder recorder = mRecorder;
        // The field is cleared before stopping, so a second stop() does nothing, even when
        // recorder.stop() throws below.
        mRecorder = null;
        if (recorder != null) {
            try {
                recorder.stop();
            } finally {
                recorder.release();
                mRecording = false;
            }
        }
        mRecording = false;
    }

    public boolean isRecording() {
        return mRecording;
    }
}
