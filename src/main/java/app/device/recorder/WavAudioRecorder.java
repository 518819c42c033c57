/*
 * Connects the base AudioRecord loop to a WavFile. The recording loop hands the AudioRecord and
 * the buffer size to WavFile.write, and onStopped blocks until that write has finished the header.
 */
package app.device.recorder;

import android.media.AudioFormat;

import io.evsavia.recorder.base.BaseAudioRecorder;

/**
 * Records 16-bit PCM through a plain AudioRecord into a WAV file.
 */
public final class WavAudioRecorder extends BaseAudioRecorder {

	private final WavFile wavFile = new WavFile();

	public WavAudioRecorder(int audioSource, int sampleRate, int channelConfig, String outputFile) {
		super(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, outputFile);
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
