package io.evsavia.recorder.base;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * Records through a plain AudioRecord. The constructor builds it, so construction fails when the
 * device rejects the parameters. Subclasses supply the read loop and the stop hook.
 */
public abstract class BaseAudioRecorder extends RecorderBase {

	private final int audioSource;
	private final int sampleRate;
	private final int channelConfig;
	private final int audioFormat;
	private final String outputFile;
	private AudioRecord audioRecord;
	private int bufferSize;
	private Thread recordingThread;

	@Override
	public String getFilePath() {
		return outputFile;
	}

	public final int getAudioFormat() {
		return this.audioFormat;
	}

	public final AudioRecord getAudioRecord() {
		return this.audioRecord;
	}

	public final int getBufferSize() {
		return this.bufferSize;
	}

	public final int getChannelConfig() {
		return this.channelConfig;
	}

	public final int getSampleRate() {
		return this.sampleRate;
	}

	protected abstract void onStopped();

	protected abstract void runRecordingLoop();

	public BaseAudioRecorder(int audioSource, int audioSampleRate, int audioChannelConfig, int audioFormat, String outputFile) {
		super();
		Intrinsics.checkParameterIsNotNull(outputFile, "outputFile");
		this.audioSource = audioSource;
		this.sampleRate = audioSampleRate;
		this.channelConfig = audioChannelConfig;
		this.audioFormat = audioFormat;
		this.outputFile = outputFile;
		// This runs inside the constructor, so fields declared in a subclass are not yet set while
		// initRecorder runs.
		initRecorder();
	}

	@SuppressLint("NewApi")
	public void initRecorder() {
		try {
			int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			this.bufferSize = bufferSize;
			// -1 and -2 are AudioRecord.ERROR and ERROR_BAD_VALUE. Channel value 12 is
			// CHANNEL_IN_STEREO, which gets its own error code.
			if ((bufferSize == AudioRecord.ERROR) || (bufferSize == AudioRecord.ERROR_BAD_VALUE)) {
				if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
					throw new RecorderException("Неудалось получить минимальнй размера буфера. Возможно устройство не поддерживает запись в стерео режиме.", ErrorCodes.INSTANCE.getStereoError());
				} else {
					throw new RecorderException("Неудалось получить минимальнй размера буфера", ErrorCodes.INSTANCE.getGenericError());
				}
			}
			try {
				audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
			} catch (Exception e) {
				throw new RecorderException("Не удалось инициализировать экземпляр класса AudioRecord.", e, ErrorCodes.INSTANCE.getInitError());
			}
			AudioRecord audioRecord = this.audioRecord;
			if (audioRecord == null) {
				Intrinsics.throwNpe();
				throw null;
			} else if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecord.release();
				throw new RecorderException("Не удалось инициализировать экземпляр класса AudioRecord.", ErrorCodes.INSTANCE.getInitError());
			}
		} catch (Throwable thrown) {
			// Rethrows RecorderException as it is, unchecked, because the method declares no
			// exceptions.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void start() {
		try {
			AudioRecord audioRecord = this.audioRecord;
			if (audioRecord != null) {
				try {
					if (audioRecord != null) {
						audioRecord.startRecording();
						markStart(System.currentTimeMillis());
						setRecordState(RecordState.RECORD);
					} else {
						Intrinsics.throwNpe();
						throw null;
					}
				} catch (Exception e) {
					AudioRecord audioRecord2 = this.audioRecord;
					if (audioRecord2 == null) {
						Intrinsics.throwNpe();
						throw null;
					}
					audioRecord2.release();
					setRecordState(RecordState.STOP);
					StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
					String str = "Не удалось запустить AudioRecorder. Файл записи: %s";
					Object[] objArr = {getFilePath()};
					String format = String.format(str, Arrays.copyOf(objArr, objArr.length));
					Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
					int initError = ErrorCodes.INSTANCE.getInitError();
					throw new RecorderException(format, e, initError);
				}
				// The read loop starts only once the state is RECORD, so a loop that polls
				// isRecording sees true at first.
				if (getRecordState() == RecordState.RECORD) {
					Thread thread = new Thread(new Runnable() {
						@Override
						public final void run() {
							runRecordingLoop();
						}
					});
					this.recordingThread = thread;
					if (thread == null) {
						Intrinsics.throwNpe();
						throw null;
					}
					thread.start();
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void stop() {
		// Does nothing before init succeeds or after a stop, since audioRecord is cleared below.
		if (audioRecord != null) {
			try {
				// The state changes first so a loop polling isRecording can exit while the record
				// is being stopped.
				setRecordState(RecordState.STOP);
				AudioRecord audioRecord2 = audioRecord;
				if (audioRecord2 != null) {
					audioRecord2.stop();
					AudioRecord audioRecord3 = audioRecord;
					if (audioRecord3 != null) {
						audioRecord3.release();
					} else {
						Intrinsics.throwNpe();
						throw null;
					}
				} else {
					Intrinsics.throwNpe();
					throw null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.audioRecord = null;
			this.recordingThread = null;
			// The recording thread is not joined, so runRecordingLoop may still be running when
			// onStopped is called.
			onStopped();
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
