/*
 * Wraps one MediaRecorder for a single recording. The constructor configures and prepares it,
 * start begins capture and sets the recorder state, and stop ends capture and releases the
 * MediaRecorder. Each failure path releases the MediaRecorder before rethrowing, so an instance
 * cannot be used again after stop or a failed start.
 */
package app.device.recorder;

import android.media.MediaRecorder;

import java.io.IOException;

import io.evsavia.recorder.base.RecorderBase;

/**
 * Records AMR or AAC through MediaRecorder. Like the AudioRecord recorders it is prepared in the
 * constructor, so construction fails when the device rejects the parameters.
 */
public final class MediaAudioRecorder extends RecorderBase {

	private final MediaRecorder recorder = new MediaRecorder();
	private final String outputFile;

	public MediaAudioRecorder(int audioSource, int outputFormat, int audioEncoder, int channels, int sampleRate, int bitRate, String outputFile) throws IOException {
		this.outputFile = outputFile;
		// MediaRecorder requires the source and output format before the encoder and its
		// parameters, and all of them before prepare, so this order must be kept.
		try {
			recorder.setAudioSource(audioSource);
			recorder.setOutputFormat(outputFormat);
			recorder.setAudioEncoder(audioEncoder);
			recorder.setAudioChannels(channels);
			recorder.setAudioSamplingRate(sampleRate);
			recorder.setAudioEncodingBitRate(bitRate);
			recorder.setOutputFile(outputFile);
			recorder.prepare();
		} catch (IOException | RuntimeException e) {
			// The microphone stays held until the recorder is released.
			recorder.release();
			throw e;
		}
	}

	@Override
	public String getFilePath() {
		return outputFile;
	}

	@Override
	public void start() {
		try {
			recorder.start();
		} catch (RuntimeException e) {
			recorder.release();
			throw e;
		}
		// The start time is recorded only after the MediaRecorder has started, so a failed start
		// records none.
		markStart(System.currentTimeMillis());
		setRecordState(RecordState.RECORD);
	}

	@Override
	public void stop() {
		// A second stop returns here, so the MediaRecorder is stopped and released only once.
		if (getRecordState() == RecordState.STOP)
			return;
		setRecordState(RecordState.STOP);
		try {
			recorder.stop();
		} finally {
			recorder.release();
		}
	}
}
