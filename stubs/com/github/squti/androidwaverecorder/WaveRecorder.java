// Stand-in for Android-Wave-Recorder (not served by any registry). The microphone is a device:
// this reads what android.media.AudioRecord gives and writes it as a 16-bit mono WAV file.
package com.github.squti.androidwaverecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WaveRecorder {

    /**
     * The sample rate, the mono channel and 16-bit encoding are fixed in this stub, whereas the
     * library takes them from its waveConfig setting.
     */
    private static final int RATE = 16000;
    private final String filePath;
    private AudioRecord audioRecord;
    private Thread worker;
    private volatile boolean recording;

    public WaveRecorder(String filePath) {
        this.filePath = filePath;
    }

    public void startRecording() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            Log.e("WaveRecorder", "no microphone", e);
            audioRecord = null;
        }
        recording = true;
        worker = new Thread(() -> write(bufferSize), "WaveRecorder");
        worker.start();
    }

    public void stopRecording() {
        recording = false;
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void write(int bufferSize) {
        try (RandomAccessFile out = new RandomAccessFile(filePath, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            byte[] buffer = new byte[bufferSize];
            int data = 0;
            while (recording && audioRecord != null) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n < 0) break;
                out.write(buffer, 0, n);
                data += n;
            }
            out.seek(0);
            out.write(header(data));
        } catch (IOException e) {
            Log.e("WaveRecorder", "cannot write " + filePath, e);
        }
    }

    private static byte[] header(int dataLength) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE)
                .putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLength);
        return b.array();
    }
}
