/*
 * Runs one call recording through the CallProcessing hooks. onStartCommand reads the extras in
 * onPrepare and asks the subclass whether to record. It then has the subclass fill the settings
 * fields through the setters, and schedules startRecorder on a main-looper handler. startRecorder
 * gets the path from the subclass, builds the recorder that matches encoderType and starts it; any
 * failure posts an error notice and asks the service to stop. onDestroy cancels a start that is
 * still pending, stops a running recorder, and leaves isRecorded() and getAudioFile() for the
 * subclass to read.
 */
package io.evsavia.services.processing;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.device.recorder.MediaAudioRecorder;
import app.device.recorder.Recorder;
import app.device.recorder.WavAudioRecorder;
import app.device.recorder.WavQAudioRecorder;
import io.evsavia.notifications.NotificationBuilder;
import io.evsavia.recorder.base.RecorderBase;

/**
 * Records one call in a service. The start intent gives the number and the direction; the
 * subclass decides whether to record, gives the settings and the file, and builds the
 * notifications. Recording starts getPauseBeforeRecord() seconds after the start and ends with
 * onDestroy.
 */
public abstract class ServiceProcessing extends ProcessingBase implements CallProcessing {

	/**
	 * Extras of the start intent, sent by the call-state receiver:
	 * "PHONE_SUBSCRIDER" (String) the other party's number, null or empty when it is hidden;
	 * "GROUP_RECORDS" (int) the direction, CallDirection.INCOMING (1) or OUTGOING (2), -1 unknown.
	 */
	public static final String EXTRA_PHONE_NUMBER = "PHONE_SUBSCRIDER";
	public static final String EXTRA_CALL_DIRECTION = "GROUP_RECORDS";

	// The id of the service's foreground notification, which the recording notification replaces.
	private static final int RECORDING_NOTIFICATION_ID = 1;
	// Errors and the no-record notice stay after the service has stopped.
	private static final int NOTICE_NOTIFICATION_ID = 2;

	private final Service service;
	/**
	 * Bound to the main looper, so the delayed start always runs on the main thread, whatever
	 * thread onStartCommand is called on.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One Runnable instance is kept because removeCallbacks in onDestroy only cancels the same
	 * object that postDelayed queued; a new method reference there would not match it.
	 */
	private final Runnable startRecorder = this::startRecorder;
	private NotificationManager notificationManager;
	/**
	 * Kept because the WAVQ recorder is built with the start intent.
	 */
	private Intent startIntent;
	/**
	 * Non-null only from a successful start until onDestroy; startRecorder sets it back to null
	 * when creating or starting the recorder fails.
	 */
	private Recorder recorder;

	private String phoneNumber;
	private int callDirection = -1;
	/**
	 * Becomes true only when recorder.stop() returns normally, so a call whose recorder never
	 * started, or failed to stop, reports false.
	 */
	private boolean recorded;
	private File audioFile;
	private String pureFilePath;
	private String recordFormat = "";
	private int audioSource = MediaRecorder.AudioSource.DEFAULT;
	private int channelCount;
	private int audioEncoder;
	private boolean stereoChannel;
	private int sampleRate;
	private int bitRate;
	/**
	 * The value used when applySettings sets no type; AMR falls to the default branch of
	 * createRecorder.
	 */
	private EncoderType encoderType = EncoderType.AMR;

	public ServiceProcessing(Service service) {
		super(service);
		this.service = service;
	}

	@Override
	public void onCreate() {
		init();
	}

	@Override
	public void onStartCommand(Intent intent, int flags, int startId) {
		startIntent = intent;
		// A stop request ("stopp", see stopRecording) that finds no processing is no call to
		// record: asking again to stop would start the service over and over.
		if (intent.getBooleanExtra("stopp", false))
			return;
		onPrepare(intent);
		// Short-circuits: shouldRecord() is not asked when recording is off. In either case no
		// settings are applied and no file is made; only the notice on id 2 and the stop request
		// happen.
		if (!isRecordingEnabled() || !shouldRecord()) {
			post(NOTICE_NOTIFICATION_ID, buildNotRecordingNotification());
			stopRecording();
			return;
		}
		applySettings();
		// Example: a pause of 3 seconds gives a 3000 ms delay, and a pause of 0 runs startRecorder
		// on the next turn of the main loop.
		handler.postDelayed(startRecorder, TimeUnit.SECONDS.toMillis(getPauseBeforeRecord()));
	}

	/**
	 * Stops the recorder; the record is there when isRecorded() is true.
	 */
	@Override
	public void onDestroy() {
		// Removes a start that is still waiting out its pause, so a call that ends during the
		// pause never creates a file or a recorder.
		handler.removeCallbacks(startRecorder);
		if (recorder == null)
			return;
		try {
			recorder.stop();
			recorded = true;
		} catch (RuntimeException e) {
			Log.e("ServiceProcessing", "Stopping the recorder", e);
		}
		// Taken from the recorder's own path, even when stop() threw, so getAudioFile() names what
		// was actually written.
		audioFile = new File(recorder.getFilePath());
		// Set to null so that a second onDestroy returns at the null check above.
		recorder = null;
	}

	protected void init() {
		// Must run before onStartCommand, because post() dereferences notificationManager.
		notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	protected void onPrepare(Intent intent) {
		phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
		callDirection = intent.getIntExtra(EXTRA_CALL_DIRECTION, -1);
	}

	/** Whether recording is switched on at all. */
	protected abstract boolean isRecordingEnabled();

	/** Whether this call is to be recorded. */
	protected abstract boolean shouldRecord();

	/** Sets recordFormat, audioSource, the encoder settings and encoderType. */
	protected abstract void applySettings();

	/** The pause before recording, in seconds. */
	protected abstract int getPauseBeforeRecord();

	/** Creates the record's file; sets pureFilePath and returns getFilePath(). */
	protected abstract String buildFilePath() throws ProcessingException;

	protected abstract NotificationBuilder<?> buildNotRecordingNotification();

	protected abstract NotificationBuilder<?> buildRecordingNotification();

	protected abstract NotificationBuilder<?> buildRecorderErrorNotification(RecorderBase.RecorderException e);

	protected abstract NotificationBuilder<?> buildProcessingErrorNotification(ProcessingException e);

	/** Asks the hosting service to end this processing (it then calls onDestroy). */
	protected abstract void stopRecording();

	private void startRecorder() {
		String path;
		try {
			// buildFilePath must have set pureFilePath, and applySettings must already have set
			// recordFormat, because getFilePath() joins the two.
			path = buildFilePath();
		} catch (ProcessingException e) {
			post(NOTICE_NOTIFICATION_ID, buildProcessingErrorNotification(e));
			stopRecording();
			return;
		}
		audioFile = new File(path);
		try {
			recorder = createRecorder(path);
			recorder.start();
		} catch (Exception e) {
			// The AudioRecord recorders throw RecorderException without declaring it.
			recorder = null;
			// Removes the file that buildFilePath created, so a failed start leaves no empty
			// record behind.
			audioFile.delete();
			// Any other exception is wrapped with the init error code; String.valueOf turns a null
			// message into the text "null" instead of passing null on.
			RecorderBase.RecorderException error = e instanceof RecorderBase.RecorderException
					? (RecorderBase.RecorderException) e
					: new RecorderBase.RecorderException(String.valueOf(e.getMessage()), e, RecorderBase.ErrorCodes.INSTANCE.getInitError());
			post(NOTICE_NOTIFICATION_ID, buildRecorderErrorNotification(error));
			stopRecording();
			return;
		}
		// Posted only after start() has returned, so the recording notice never appears for a
		// start that failed.
		post(RECORDING_NOTIFICATION_ID, buildRecordingNotification());
	}

	private Recorder createRecorder(String path) throws Exception {
		// Only stereo uses channelCount; mono always gives one channel. Example: stereoChannel
		// false with channelCount 2 gives channels 1 and CHANNEL_IN_MONO.
		int channelConfig = stereoChannel ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		int channels = stereoChannel ? channelCount : 1;
		switch (encoderType) {
			case WAV:
				// The WAV recorders get the channel mask, not a count, and are not given
				// audioEncoder or bitRate.
				return new WavAudioRecorder(audioSource, sampleRate, channelConfig, path);
			case WAVQ:
				// ProjectionAudioRecorder only keeps its intent: the start intent is handed on.
				return new WavQAudioRecorder(getContext(), startIntent, audioSource, sampleRate, channelConfig, path);
			case MP4:
				// audioEncoder is a MediaRecorder.AudioEncoder value (1 AMR_NB, 3 AAC).
				return new MediaAudioRecorder(audioSource, MediaRecorder.OutputFormat.MPEG_4, audioEncoder, channels, sampleRate, bitRate, path);
			default:
				// AMR, and any other type, goes into an AMR_NB container with the same encoder
				// settings as MP4.
				return new MediaAudioRecorder(audioSource, MediaRecorder.OutputFormat.AMR_NB, audioEncoder, channels, sampleRate, bitRate, path);
		}
	}

	private void post(int id, NotificationBuilder<?> builder) {
		// A subclass can return null from any build method so that nothing is posted.
		if (builder != null)
			notificationManager.notify(id, builder.build());
	}

	public Service getService() {
		return service;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getCallDirection() {
		return callDirection;
	}

	public boolean isRecorded() {
		return recorded;
	}

	public File getAudioFile() {
		return audioFile;
	}

	public String getPureFilePath() {
		return pureFilePath;
	}

	public void setPureFilePath(String pureFilePath) {
		this.pureFilePath = pureFilePath;
	}

	/** The record's file: pureFilePath with recordFormat as its extension. */
	public String getFilePath() {
		// Example: pureFilePath "a/b" with recordFormat "amr" gives "a/b.amr"; while recordFormat
		// is still "", the path ends in a bare dot.
		return pureFilePath + "." + recordFormat;
	}

	public String getRecordFormat() {
		return recordFormat;
	}

	public void setRecordFormat(String recordFormat) {
		this.recordFormat = recordFormat;
	}

	public int getAudioSource() {
		return audioSource;
	}

	public void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public int getAudioEncoder() {
		return audioEncoder;
	}

	public void setAudioEncoder(int audioEncoder) {
		this.audioEncoder = audioEncoder;
	}

	public boolean getStereoChannel() {
		return stereoChannel;
	}

	public void setStereoChannel(boolean stereoChannel) {
		this.stereoChannel = stereoChannel;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public EncoderType getEncoderType() {
		return encoderType;
	}

	public void setEncoderType(EncoderType encoderType) {
		this.encoderType = encoderType;
	}
}
