/*
 * Records mono 16-bit PCM from the microphone with AudioRecord and feeds it, through an anonymous
 * TarsosDSP input stream, to an AudioDispatcher that runs the given processor on its own thread.
 * The synchronized start and stop share the audioRecord and dispatcher fields. start returns false
 * and keeps neither when recording does not begin, stop ends the dispatcher before releasing the
 * recorder, and start may be called again after stop.
 */
package com.zenletor.noteflash2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

/**
 * Feeds the microphone (mono, 16-bit) to an audio processor through TarsosDSP's AudioDispatcher
 * on a background thread.
 */
public class PitchDetector {

    private final int sampleRate;
    private final int bufferSize;
    private final int overlap;
    private final AudioProcessor processor;

    private AudioRecord audioRecord;
    private AudioDispatcher dispatcher;

    public PitchDetector(int sampleRate, int bufferSize, int overlap, AudioProcessor processor) {
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
        this.overlap = overlap;
        this.processor = processor;
    }

    /**
     * Opens the microphone and starts listening. Returns false when the microphone cannot start.
     */
    public synchronized boolean start() {
        // Calling start while running returns at once, so no second recorder or thread is made.
        if (started()) {
            return true;
        }
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The size is in bytes, two per 16-bit sample: bufferSize 1024 asks for 2048 unless
            // the platform minimum is larger, and a negative error code from getMinBufferSize
            // loses in Math.max.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, bufferSize * 2));
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
            }
        } catch (Exception e) {
            System.out.println("Microphone error: " + e.getLocalizedMessage());
        }
        // Catches a constructor that threw, a recorder that never initialized and one that is not
        // recording; release frees any half-made recorder first.
        if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            release();
            return false;
        }

        // The stream keeps this local copy, since release sets the field to null.
        final AudioRecord record = audioRecord;
        final TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        dispatcher = new AudioDispatcher(new TarsosDSPAudioInputStream() {
            @Override
            public long skip(long bytesToSkip) {
                return 0;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // A released microphone reads an error code: that ends the stream.
                int read = record.read(b, off, len);
                return read < 0 ? -1 : read;
            }

            @Override
            public void close() {
            }

            @Override
            public TarsosDSPAudioFormat getFormat() {
                return format;
            }

            @Override
            public long getFrameLength() {
                // -1 is an unknown length: the stream runs until a read fails or the dispatcher
                // stops.
                return -1;
            }
        }, bufferSize, overlap);
        dispatcher.addAudioProcessor(processor);
        new Thread(dispatcher, "PitchDetector").start();
        return true;
    }

    public synchronized boolean started() {
        return dispatcher != null;
    }

    /**
     * Ends the listening thread and releases the microphone.
     */
    public synchronized void stop() {
        if (dispatcher != null) {
            dispatcher.stop();
            dispatcher = null;
        }
        release();
    }

    private void release() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                System.out.println("Microphone stop error: " + e.getLocalizedMessage());
            }
            audioRecord.release();
            // Clearing the field makes a second release do nothing and lets start build a new
            // recorder.
            audioRecord = null;
        }
    }
}
