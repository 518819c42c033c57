/*
 * Adapts the generic call-processing base to this app's settings. It decides whether a call is
 * recorded, configures the audio, creates the output file, turns failures into notifications, and
 * stores the finished recording. Incoming and outgoing calls read separate settings for the pause,
 * record policy, audio source and subfolder. buildFilePath creates the directory and an empty file
 * and keeps the contact name. saveRecord later writes that name into the CallRecord it builds from
 * onDestroy when the base reports a recording. settings is lateinit, so init must run before any
 * override that reads it.
 */
package com.BraleMex.services.recording

import android.app.Service
import android.content.Intent
import android.os.Build
import com.CRFree.R
import com.BraleMex.MainActivity2
import com.BraleMex.SaveRecordDialogActivity
import com.BraleMex.logic.CRApplication
import com.BraleMex.logic.CallRecord
import com.BraleMex.logic.CallUtils
import com.BraleMex.logic.Settings2
import com.BraleMex.notifications.ErrorNotification
import com.BraleMex.notifications.RecordingNotification
import com.BraleMex.report.ReportBuilder
import io.evsavia.notifications.NotificationBuilder
import io.evsavia.recorder.base.RecorderBase
import io.evsavia.services.processing.ProcessingBase
import io.evsavia.services.processing.ServiceProcessing
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class RecordingProcessor(service: Service) : ServiceProcessing(service) {

    private lateinit var settings: Settings2
    /**
     * Null until the first shouldRecord call. After that the answer is fixed for this processor,
     * even if contacts or settings change mid-call.
     */
    private var cachedShouldRecord: Boolean? = null
    /**
     * Filled by buildFilePath. saveRecord writes it as is, so it stays empty if no path was built.
     */
    private var subscriberName = ""

    override fun onPrepare(intent: Intent) {
        super.onPrepare(intent)

        // A hidden or missing number gets a placeholder string, so the contact lookup and file
        // name always have text.
        if (phoneNumber.isNullOrEmpty()) {
            phoneNumber =
                context.getString(
                    R.string.hidden_number
                )
        }
    }

    override fun init() {
        super.init()
        settings = Settings2(context)
    }

    /**
     * Any direction other than incoming or outgoing gets no pause.
     */
    override fun getPauseBeforeRecord(): Int {
        val callType = callDirection
        val pause: Int

        if (callType == ProcessingBase.CallDirection.INCOMING) {
            pause = settings.valPauseBeforeRecordInc
        } else if (callType == ProcessingBase.CallDirection.OUTGOING) {
            pause = settings.valPauseBeforeRecordOut
        } else pause = 0

        return pause
    }

    override fun onDestroy() {
        super.onDestroy()

        if (isRecorded) {
            saveRecord()
        }
    }

    override fun isRecordingEnabled() = settings.isPowerEnabled
    override fun shouldRecord(): Boolean {
        cachedShouldRecord?.let {
            return it
        }

        val isKnownContact =
                CallUtils.isContactExists(context, phoneNumber)

        // The record-all key is the fallback for a direction that is neither incoming nor
        // outgoing.
        var recordAction = context.getString(R.string.svActionCallRecAll_k)
        val callType = callDirection

        if (callType == ProcessingBase.CallDirection.INCOMING) {
            recordAction = settings.actionInc!!
        } else if (callType == ProcessingBase.CallDirection.OUTGOING) {
            recordAction = settings.actionOut!!
        }

        // Resolves to: record-all → true; no-record-all → false; only-contact → true only for
        // known contacts; no-only-contact → true only for unknown numbers; any other value → true.
        val recordByAction =
                recordAction == context.getString(R.string.svActionCallRecAll_k)
                        || recordAction != context.getString(R.string.svActionCallNoRecAll_k)
                        && !((recordAction == context.getString(R.string.svActionCallOnlyContact_k)) and !isKnownContact)
                        && !(isKnownContact and (recordAction == context.getString(R.string.svActionCallNoOnlyContact_k)))

        val contactRecordMode =
                CallUtils.getContactRecordMode(context, CRApplication.repository, phoneNumber)

        val result: Boolean =
                if (contactRecordMode > -1) contactRecordMode == 1
                else recordByAction

        cachedShouldRecord = result
        return result
    }

    /**
     * Calls that are not recorded show no notification.
     */
    override fun buildNotRecordingNotification(): NotificationBuilder<*>? = null
    override fun buildRecordingNotification(): NotificationBuilder<*> = RecordingNotification(context)

    override fun buildFilePath(): String {
        var typeDir = ""
        val callType = callDirection

        if (callType == ProcessingBase.CallDirection.INCOMING)
            typeDir = "Входящие"
        else if (callType == ProcessingBase.CallDirection.OUTGOING)
            typeDir = "Исходящие"

        var pathDir = settings.recordingDirectory
        pathDir = pathDir.trim()
        // The trimmed directory gets a slash and the direction subfolder name. An unknown
        // direction adds no subfolder, so the file goes straight into the base directory.
        pathDir = CallUtils.withTrailingSlash(pathDir) + typeDir

        val dirFile = File(pathDir)

        if (!dirFile.exists()) {
            // A directory that mkdirs cannot create becomes ERROR_CREATE_DIR, which
            // buildProcessingErrorNotification maps to path and permission hints.
            if (!dirFile.mkdirs())
                throw ProcessingBase.ProcessingException(
                    context.getString(
                        R.string.warning_error_creating_directory,
                        dirFile.absolutePath
                    ),
                    ProcessingBase.ErrorCode.ERROR_CREATE_DIR
                )
        }

        val fileNames = buildFileNames()

        // Index 0 holds the file name and index 1 the unfiltered contact name.
        var pathFile = CallUtils.withTrailingSlash(dirFile.absolutePath) + fileNames[0]
        subscriberName = fileNames[1]!!

        if (pathFile.isEmpty())
            throw ProcessingBase.ProcessingException(
                context.getString(
                    R.string.warning_path_to_file_is_empty
                ),
                ProcessingBase.ErrorCode.ERROR_EMPTY_PATH
            )

        try {
            val fileCreated = File(pathFile)
            // createNewFile returns false when the file already exists, which becomes
            // ERROR_FILE_EXISTS.
            if (!fileCreated.createNewFile()) {
                throw ProcessingBase.ProcessingException(
                    context.getString(
                        R.string.warning_file_already_exists,
                        pathFile
                    ),
                    ProcessingBase.ErrorCode.ERROR_FILE_EXISTS
                )
            }
        } catch (ioE: IOException) {
            val exception = ProcessingBase.ProcessingException(
                context.getString(
                    R.string.warning_error_creating_file,
                    pathFile
                ),
                ProcessingBase.ErrorCode.ERROR_CREATE_FILE
            )

            // Copies the IOException's stack trace onto the wrapper so the error report shows
            // where creation failed.
            exception.stackTrace = ioE.stackTrace
            throw exception
        }

        // Drops four characters, which for a three-letter type such as "wav" removes ".wav" and
        // leaves the base path.
        val pureFilePath = pathFile.dropLast(4)
        this.pureFilePath = pureFilePath

        return filePath
    }

    override fun buildRecorderErrorNotification(e: RecorderBase.RecorderException): NotificationBuilder<*> {
        e.printStackTrace()

        val warningInfo = StringBuilder()
        warningInfo.append(context.getString(R.string.warning_error_recording)).append(". ")
        // The message combines a generic recording error with the audio file path, which may be
        // null. The hint points at another recording app.
        warningInfo.append(context.getString(R.string.audio_file, audioFile?.path))

        return ErrorNotification(
            this, warningInfo.toString(),
            context.getString(R.string.warning_other_recording_app), null
        )
    }

    override fun buildProcessingErrorNotification(e: ProcessingBase.ProcessingException): NotificationBuilder<*> {
        var failInfo = ""
        var report: ReportBuilder.ReportResult? = null

        val code = e.code

        // Each known code gets numbered hints and an error report built with 2 as its last
        // argument. Any other code gets an empty hint and no report.
        if (code == ProcessingBase.ErrorCode.ERROR_CREATE_DIR) {
            failInfo = "1. " + context.getString(R.string.warning_check_valid_path) + ".\n"
            failInfo += " 2. " + context.getString(R.string.warning_check_write_directory_is_allowed) + "."
            report = ReportBuilder.buildErrorReport(context, e, 2)
        } else if (code == ProcessingBase.ErrorCode.ERROR_EMPTY_PATH) {
            failInfo = context.getString(R.string.warning_set_storage_path)
            report = ReportBuilder.buildErrorReport(context, e, 2)
        } else if (code == ProcessingBase.ErrorCode.ERROR_FILE_EXISTS) {
            failInfo = "1. " + context.getString(R.string.warning_other_versions_of_app)
            report = ReportBuilder.buildErrorReport(context, e, 2)
        } else if (code == ProcessingBase.ErrorCode.ERROR_CREATE_FILE) {
            failInfo = "1. " + context.getString(R.string.warning_check_valid_path) + ".\n"
            failInfo += " 2. " + context.getString(R.string.warning_check_write_directory_is_allowed) + "."
            report = ReportBuilder.buildErrorReport(context, e, 2)
        }

        return ErrorNotification(
            this, e.message, failInfo, report
        )
    }

    fun saveRecord() {
        var item: CallRecord? = null

        try {
            // Constructing the record can throw ParseException; in that case the audio file stays
            // on disk with no entry in the repository.
            item = CallRecord(
                context,
                0,
                audioFile!!.path,
                callDirection,
                true
            )
        } catch (parseE: ParseException) {
            // the file stays where it is, without a record
            return
        }

        item!!.name = subscriberName

        // The returned list position is passed on to either the dialog or the broadcast.
        val positionInAllList =
                CRApplication.repository
                    .player.saveNewRecord(item)

        // Records not longer than the configured duration are deleted right away
        val deletingDuration = settings.durationRecordForDel
        val currDuration = TimeUnit.MILLISECONDS.toSeconds(item.durationMs.toLong())

        // Seconds are truncated. Example: limit 5, a 5.9 s call → 5 s → deleted; a 6.2 s call is
        // kept. A limit of 0 or less disables deletion.
        if (deletingDuration > 0 && currDuration <= deletingDuration) {
            CRApplication.repository.player
                .deleteRecord(item, false)

            // Persists the deletion right away.
            CRApplication.repository.player
                .saveChanges(true)
        } else {
            // Either the save dialog or a broadcast announces the record. Their position extras
            // use different keys ("EXT_POS_RECORD_IN_ALL_LIST" and "EXT_POS_RECORD_ALL_LIST"), so
            // each receiver must read its own.
            if (settings.isShowDlgSaveRecord) {
                val activityIntent =
                        Intent(context, SaveRecordDialogActivity::class.java)

                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                activityIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY
                )

                activityIntent.addFlags(Intent.FLAG_FROM_BACKGROUND)
                activityIntent.putExtra(
                    "EXT_RECORD_ID",
                    item.id
                )

                activityIntent.putExtra(
                    "EXT_POS_RECORD_IN_ALL_LIST",
                    positionInAllList
                )

                context.startActivity(activityIntent)
            } else {
                sendRecordBroadcast(
                    item.id, positionInAllList
                )
            }
        }
    }

    private fun sendRecordBroadcast(recordId: Int, positionInAllList: Int) {
        val appBroadcastIntent =
                Intent(MainActivity2.newRecordAction())

        appBroadcastIntent.putExtra(
            "EXT_RECORD_ID", recordId
        )
        appBroadcastIntent.putExtra(
            "EXT_POS_RECORD_ALL_LIST", positionInAllList
        )

        context.sendBroadcast(appBroadcastIntent)
    }

    override fun applySettings() {
        // This same setting also supplies the extension in buildFileNames.
        recordFormat = settings.fileType!!

        val callType = callDirection
        // For any other direction, audioSource keeps whatever value it already had.
        if (callType == ProcessingBase.CallDirection.INCOMING) {
            audioSource = settings.audioSourceInc
        } else if (callType == ProcessingBase.CallDirection.OUTGOING) {
            audioSource = settings.audioSourceOut
        }

        channelCount = settings.channelCount
        audioEncoder = settings.audioEncoder
        stereoChannel = settings.isStereoChannel
        sampleRate = settings.sampleRate
        bitRate = settings.bitRate

        // The trimmed format keys are matched in order. WAV picks WAVQ on Android 10 and later. A
        // format matching none of them leaves encoderType unchanged.
        if (recordFormat == context.getString(R.string.svTF_AMR_k).trim()) {
            encoderType = ProcessingBase.EncoderType.AMR
        } else if (recordFormat == context.getString(R.string.svTF_AAC_k).trim()) {
            encoderType = ProcessingBase.EncoderType.MP4
        } else if (recordFormat == context.getString(R.string.svTF_WAV_k).trim()) {
            encoderType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ProcessingBase.EncoderType.WAVQ else ProcessingBase.EncoderType.WAV
        }
    }

    private fun buildFileNames(): Array<String?> {
        val callDate = Calendar.getInstance()
        // Day-month-year and hour-minute-second, each in brackets and joined by an underscore.
        val dateFormat = SimpleDateFormat("[dd-MM-yyyy]_[HH-mm-ss]")
        val dateTime = dateFormat.format(callDate.time)

        // Falls back to the phone number when no contact name is found.
        val subscriberName = CallUtils.getContactName(
            context, phoneNumber, phoneNumber
        )

        // Characters removed from the contact name before it goes into the file name
        val notAllowedSymbols = arrayOf(
            "\\", ":", "[", "]", "/", "*", "?", "\"", "<",
            ">", "|", "`", "~", "_", "."
        )

        var nameContact = subscriberName

        // Each listed character is removed wherever it appears. Example: a contact named "a:b_c."
        // becomes "abc".
        for (sym in notAllowedSymbols) {
            nameContact = nameContact!!.replace(sym, "")
        }

        // The result is [name]_[number]_[date]_[time].ext. The phone number is inserted
        // unfiltered.
        var fileName = "["
        fileName += nameContact
        fileName += "]_["
        fileName += phoneNumber
        fileName += "]_"
        fileName += dateTime
        fileName += "."
        fileName += settings.fileType

        // The unfiltered name is returned for display, unlike the filtered one used in the file
        // name.
        return arrayOf(fileName, subscriberName)
    }

    override fun stopRecording() {
        // Asks the hosting service to stop by restarting it with a true "stopp" extra.
        val stopIntent = Intent(context, service::class.java)
        stopIntent.putExtra("stopp", true)

        CallUtils.startServiceCompat(
            context, stopIntent
        )
    }
}
