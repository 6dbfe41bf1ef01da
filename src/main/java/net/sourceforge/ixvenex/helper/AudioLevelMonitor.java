package net.sourceforge.ixvenex.helper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import net.sourceforge.ixvenex.MainActivity;

/**
 * Reads the microphone on its own thread and hands the level of each buffer read, the mean
 * absolute amplitude of its 16-bit samples (0..32767), to a LevelListener. Recording starts when
 * the monitor is made; isRecording tells whether the microphone could be opened.
 */
public final class AudioLevelMonitor implements Runnable {
    private static final String TAG = "AudioLevelMonitor";
    private static final int SAMPLE_RATE = 8000;

    private final LevelListener listener;
    private final short[] buffer;
    private AudioRecord recorder;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean enabled = true;

    public AudioLevelMonitor(MainActivity activity) {
        listener = activity;
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // An error result (negative) falls back to 2048 bytes, a quarter of a second of samples.
        if (size <= 0)
            size = 2048;
        buffer = new short[size / 2];
        // Without the permission the microphone cannot be opened: it is asked for, and this monitor
        // never records.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity.cameraSession.requestAudioPermission();
            return;
        }
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                recorder.startRecording();
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open the microphone", e);
        }
    }

    public boolean isRecording() {
        AudioRecord record = recorder;
        return record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /**
     * Starts the thread that reads levels; it runs until stop.
     */
    public void start() {
        if (thread != null || !isRecording())
            return;
        running = true;
        thread = new Thread(this, TAG);
        thread.start();
    }

    /**
     * Ends the reading; the microphone is released when the reading thread ends, or here when it
     * never started. With wait true this returns only once the thread has ended.
     */
    public void stop(boolean wait) {
        running = false;
        Thread reader = thread;
        thread = null;
        if (reader == null) {
            release();
            return;
        }
        if (wait && reader != Thread.currentThread()) {
            try {
                reader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * While disabled the microphone is still read, but no level is handed on.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        try {
            while (running) {
                int count = recorder.read(buffer, 0, buffer.length);
                // A negative count is an error of the recorder, which ends the reading.
                if (count < 0)
                    break;
                if (count == 0 || !enabled)
                    continue;
                long sum = 0;
                for (int i = 0; i < count; i++)
                    sum += Math.abs(buffer[i]);
                if (running)
                    listener.onLevel((int) (sum / count));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "reading the microphone failed", e);
        } finally {
            release();
        }
    }

    private synchronized void release() {
        if (recorder != null) {
            try {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                    recorder.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "cannot stop the microphone", e);
            }
            recorder.release();
            recorder = null;
        }
    }
}
