package io.evsavia.recorder.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * Builds its AudioRecord through AudioRecord.Builder with an explicit AudioFormat, rather than
 * through the constructor. The same buffer, start and stop rules apply as in the other recorders.
 */
public abstract class ProjectionAudioRecorder extends RecorderBase {
    private final Intent projectionIntent;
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

    public ProjectionAudioRecorder(Context context, Intent intent, int audioSource, int audioSampleRate, int audioChannelConfig, int audioFormat, String outputFile) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Intrinsics.checkParameterIsNotNull(outputFile, "outputFile");
        this.projectionIntent = intent;
        this.audioSource = audioSource;
        this.sampleRate = audioSampleRate;
        this.channelConfig = audioChannelConfig;
        this.audioFormat = audioFormat;
        this.outputFile = outputFile;
        // This runs during construction, before any subclass fields are assigned.
        initRecorder();
    }

    /**
     * AudioRecord.Builder exists only from API 23, so callers must not construct this class on
     * older releases.
     */
    @SuppressLint({"NewApi"})
    public void initRecorder() {
        try {
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            this.bufferSize = bufferSize;
            // -1 and -2 are AudioRecord.ERROR and ERROR_BAD_VALUE. 12 is CHANNEL_IN_STEREO.
            // Nothing is built when the size check fails.
            if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
                    throw new RecorderException("Неудалось получить минимальнй размера буфера. Возможно устройство не поддерживает запись в стерео режиме.", ErrorCodes.INSTANCE.getStereoError());
                } else {
                    throw new RecorderException("Неудалось получить минимальнй размера буфера", ErrorCodes.INSTANCE.getGenericError());
                }
            } else {
                // An invalid encoding or mask throws here, outside the inner try. It then escapes
                // as IllegalArgumentException, not as RecorderException.
                AudioFormat audioFormat = new AudioFormat.Builder()
                        .setEncoding(this.audioFormat)
                        .setSampleRate(this.sampleRate)
                        .setChannelMask(this.channelConfig)
                        .build();
                try {
                    // Builder.build throws UnsupportedOperationException for parameters the device
                    // cannot use. That is wrapped with the init error code.
                    this.audioRecord = new AudioRecord.Builder()
                            .setAudioSource(this.audioSource)
                            .setAudioFormat(audioFormat)
                            .setBufferSizeInBytes(this.bufferSize)
                            .build();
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
            }
        } catch (Throwable thrown) {
            // Rethrows the throwable as it is, unchecked, since the method declares no exceptions.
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
                    // A failed start releases the record and sets STOP. The released object stays
                    // in the field, so a later stop() calls stop on a released record, and that
                    // error is only logged.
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
                // The read loop gets its own thread only after the state is RECORD, so it starts
                // with isRecording true.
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
        // Returns at once if init never produced a record or a previous stop already cleared it.
        if (this.audioRecord != null) {
            try {
                // The state changes first so a loop checking isRecording can stop reading.
                setRecordState(RecordState.STOP);
                AudioRecord audioRecord = this.audioRecord;
                if (audioRecord != null) {
                    audioRecord.stop();
                    AudioRecord audioRecord2 = this.audioRecord;
                    if (audioRecord2 != null) {
                        audioRecord2.release();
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
            // The thread is not joined; onStopped can run while runRecordingLoop is still
            // returning.
            this.recordingThread = null;
            onStopped();
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
