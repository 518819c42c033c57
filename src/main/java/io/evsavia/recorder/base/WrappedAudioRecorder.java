package io.evsavia.recorder.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.nll.nativelibs.callrecording.AudioRecordWrapper;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * Same lifecycle as BaseAudioRecorder, but the record object is an AudioRecordWrapper built from
 * the context, session id and key. Context, key and output file must be non-null.
 */
public abstract class WrappedAudioRecorder extends RecorderBase {
    private final Context context;
    private final long sessionId;
    private final String apiKey;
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

    public WrappedAudioRecorder(Context context, long sessionId, String key, int audioSource, int audioSampleRate, int audioChannelConfig, int audioFormat, String outputFile) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(outputFile, "outputFile");
        this.context = context;
        this.sessionId = sessionId;
        this.apiKey = key;
        this.audioSource = audioSource;
        this.sampleRate = audioSampleRate;
        this.channelConfig = audioChannelConfig;
        this.audioFormat = audioFormat;
        this.outputFile = outputFile;
        // This runs inside the constructor, so overrides of initRecorder cannot see subclass
        // fields yet.
        initRecorder();
    }

    @SuppressLint({"NewApi"})
    public void initRecorder() {
        try {
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            this.bufferSize = bufferSize;
            // -1 and -2 are AudioRecord.ERROR and ERROR_BAD_VALUE. 12 is CHANNEL_IN_STEREO,
            // reported with the stereo error code.
            if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
                    throw new RecorderException("Неудалось получить минимальнй размера буфера. Возможно устройство не поддерживает запись в стерео режиме.", ErrorCodes.INSTANCE.getStereoError());
                }
                throw new RecorderException("Неудалось получить минимальнй размера буфера", ErrorCodes.INSTANCE.getGenericError());
            }
            try {
                // The wrapper gets exactly the minimum buffer size computed above. Any exception
                // from it becomes a RecorderException with the init code.
                this.audioRecord = new AudioRecordWrapper(this.context, this.sessionId, this.apiKey, this.audioSource, this.sampleRate, this.channelConfig, this.audioFormat, this.bufferSize);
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
            // Rethrows the original throwable unchecked, since initRecorder declares no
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
                    // Here the state goes to STOP before release, the reverse of the order in the
                    // other recorders. Either way it ends at STOP and the released object stays in
                    // the field.
                    setRecordState(RecordState.STOP);
                    AudioRecord audioRecord2 = this.audioRecord;
                    if (audioRecord2 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    audioRecord2.release();
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    String str = "Не удалось запустить AudioRecorder. Файл записи: %s";
                    Object[] objArr = {getFilePath()};
                    String format = String.format(str, Arrays.copyOf(objArr, objArr.length));
                    Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
                    int initError = ErrorCodes.INSTANCE.getInitError();
                    throw new RecorderException(format, e, initError);
                }
                // The thread is started only after the state is RECORD, so the loop never begins
                // while isRecording is false.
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
        // Safe to call twice; the second call finds audioRecord null and returns.
        if (this.audioRecord != null) {
            try {
                // Set before stopping so a loop polling isRecording can leave its read cycle.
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
            // The thread is dropped without a join; onStopped may run while the loop is still
            // finishing.
            this.recordingThread = null;
            onStopped();
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
