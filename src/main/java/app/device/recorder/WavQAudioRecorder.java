/*
 * Uses the same wiring as WavAudioRecorder over the projection-based base class. The context and
 * intent go to ProjectionAudioRecorder, the recording loop writes through a WavFile, and onStopped
 * waits until that WavFile has finished the file.
 */
package app.device.recorder;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;

import io.evsavia.recorder.base.ProjectionAudioRecorder;

/**
 * Records 16-bit PCM through an AudioRecord built by AudioRecord.Builder (API 29 and later) into
 * a WAV file.
 */
public final class WavQAudioRecorder extends ProjectionAudioRecorder {

	private final WavFile wavFile = new WavFile();

	public WavQAudioRecorder(Context context, Intent intent, int audioSource, int sampleRate, int channelConfig, String outputFile) {
		super(context, intent, audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, outputFile);
	}

	@Override
	protected void runRecordingLoop() {
		wavFile.write(getAudioRecord(), getBufferSize(), this);
	}

	@Override
	protected void onStopped() {
		wavFile.awaitFinished();
	}
}
