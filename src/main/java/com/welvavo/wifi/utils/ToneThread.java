/*
 * Generates a sine wave sample by sample on its own thread and streams it into an AudioTrack until
 * the playing flag drops. The phase carries across buffers, so consecutive writes join smoothly;
 * stopTone clears the flag and waits for run to stop and release the track.
 */
package com.welvavo.wifi.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a sine tone of the given frequency until stopTone().
 */
public class ToneThread extends Thread {

    private static final int SAMPLE_RATE = 44100;

    private final int frequency;
    /**
     * volatile so the write made by stopTone on another thread is seen by the loop in run.
     */
    private volatile boolean playing = true;

    public ToneThread(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public void run() {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);
        // 16-bit little-endian samples, two bytes each
        byte[] buffer = new byte[bufferSize - bufferSize % 2];
        // Radians advanced per sample: at 1000 Hz it is 2π·1000/44100, about 0.1425.
        double step = 2 * Math.PI * frequency / SAMPLE_RATE;
        double phase = 0;
        audioTrack.play();
        while (playing) {
            for (int i = 0; i < buffer.length; i += 2) {
                // Scaling by Short.MAX_VALUE uses the full 16-bit range, so sin = 1 gives 32767
                // and sin = -1 gives -32767.
                short sample = (short) (Math.sin(phase) * Short.MAX_VALUE);
                buffer[i] = (byte) sample;
                buffer[i + 1] = (byte) (sample >> 8);
                phase += step;
                // Wrapping keeps the phase within one turn, so precision does not drift during a
                // long tone.
                if (phase > 2 * Math.PI) {
                    phase -= 2 * Math.PI;
                }
            }
            // In stream mode write blocks until the data is queued, pacing the loop to playback;
            // the flag is only checked between buffers, so stopping can lag by one buffer.
            audioTrack.write(buffer, 0, buffer.length);
        }
        audioTrack.stop();
        audioTrack.release();
    }

    /** Ends the loop; the track is stopped and released when this returns. */
    public void stopTone() {
        playing = false;
        try {
            // join blocks the caller until run ends; calling stopTone from the tone thread itself
            // would wait forever.
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
