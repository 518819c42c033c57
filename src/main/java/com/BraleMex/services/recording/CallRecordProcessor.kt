/*
 * Handles one call recording on top of the shared service-processing base class. It decides from
 * per-direction settings and per-contact overrides whether a call is recorded, and it supplies the
 * pause, audio source and encoder settings. It also creates the output file. The contact name is
 * stored by prepareOutputFile and later attached by saveRecording to the stored record. Settings
 * are loaded in onCreate, so every override that reads them relies on that having run first. On
 * destroy after a recording, the record is added to the application's list and then either treated
 * as too short, offered in a save dialog, or announced by broadcast.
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

class CallRecordProcessor(service: Service) : ServiceProcessing(service) {
    /**
     * Assigned only in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settings : Settings2
    /**
     * Cleaned-free contact name captured in prepareOutputFile; stays empty if saveRecording runs
     * without a file having been prepared.
     */
    private var subscriberName: String = ""
    /**
     * Caches the first decision of isRecordingEnabled so contact lookups and settings reads happen
     * once per processor.
     */
    private var recordEnabled: Boolean? = null

    override fun onCreate() {
        super.onCreate()
        settings = Settings2(context)
    }

    override fun createRecordingNotification(): NotificationBuilder<*> {
        return RecordingNotification(context)
    }

    override fun createRecorderErrorNotification(e: RecorderBase.RecorderException): NotificationBuilder<*> {
        e.printStackTrace()
        // A null recordItem makes the formatted path read "null" rather than failing.
        val message = context.getString(R.string.warning_error_recording) + ". " +
                context.getString(R.string.audio_file, recordItem?.filePath)
        val solution = context.getString(R.string.warning_other_recording_app)
        return ErrorNotification(this, message, solution, null)
    }

    override fun createProcessingErrorNotification(e: ProcessingBase.ProcessingException): NotificationBuilder<*> {
        val solution: String
        var report: ReportBuilder.ReportResult? = null
        // Only the four path and file errors get a solution text and an error report; any other
        // code yields an empty solution and a null report.
        when (e.errorCode()) {
            ProcessingBase.ErrorCode.createFileError() -> {
                solution = "1. ${context.getString(R.string.warning_check_valid_path)}.\n" +
                        " 2. ${context.getString(R.string.warning_check_write_directory_is_allowed)}."
                report = ReportBuilder.buildErrorReport(context, e, 2)
            }
            ProcessingBase.ErrorCode.createDirError() -> {
                solution = "1. ${context.getString(R.string.warning_check_valid_path)}.\n" +
                        " 2. ${context.getString(R.string.warning_check_write_directory_is_allowed)}."
                report = ReportBuilder.buildErrorReport(context, e, 2)
            }
            ProcessingBase.ErrorCode.fileExistsError() -> {
                solution =
                    "1. ${context.getString(R.string.warning_other_versions_of_app)}"
                report = ReportBuilder.buildErrorReport(context, e, 2)
            }
            ProcessingBase.ErrorCode.emptyPathError() -> {
                solution = context.getString(R.string.warning_set_storage_path)
                report = ReportBuilder.buildErrorReport(context, e, 2)
            }
            else -> {
                solution = ""
            }
        }
        return ErrorNotification(
            this,
            e.message,
            solution,
            report)
    }

    override fun createFinishedNotification(): NotificationBuilder<*>? {
        // Returns null, so no finished notification is built here.
        return null
    }

    override fun isRecordingEnabled(): Boolean {
        if (recordEnabled != null) {
            return recordEnabled!!
        }

        // Direction falls back to the record-all key, so a call that is neither incoming nor
        // outgoing is recorded unless a contact override says otherwise.
        val inContacts = CallUtils.isContactExists(context, phoneNumber)
        var action = context.getString(R.string.svActionCallRecAll_k)

        if (callType == ProcessingBase.CallType.incoming()) {
            action = settings.actionInc
        } else if (callType == ProcessingBase.CallType.outgoing()) {
            action = settings.actionOut
        }

        // Record-all gives true and no-record-all gives false. Only-contacts gives false for an
        // unknown number, and no-only-contacts gives false for a known one; every other case gives
        // true.
        var recordingsEnabled = (action == context.getString(R.string.svActionCallRecAll_k) ||
                ((action != context.getString(R.string.svActionCallNoRecAll_k)) &&
                        (!(((action == context.getString(R.string.svActionCallOnlyContact_k))) and (!inContacts))) &&
                        (!(inContacts and (action == context.getString(R.string.svActionCallNoOnlyContact_k))))))

        // A contact mode above -1 overrides the direction setting. Mode 1 forces recording, and
        // any other non-negative value, such as 0, disables it.
        val recordMode = CallUtils.getContactRecordMode(context, CRApplication, phoneNumber)
        if(recordMode > -1)
            recordingsEnabled = recordMode == 1

        recordEnabled = recordingsEnabled
        return recordEnabled as Boolean
    }

    /**
     * Calls that are neither incoming nor outgoing get no pause.
     */
    override fun pauseBeforeRecord(): Int {
        if (callType == ProcessingBase.CallType.incoming()) {
            return settings.valPauseBeforeRecordInc
        } else if (callType == ProcessingBase.CallType.outgoing()) {
            return settings.valPauseBeforeRecordOut
        }
        return 0
    }

    override fun isFeatureEnabled(): Boolean {
        return settings.isFeatureEnabled()
    }

    override fun prepareOutputFile(): String {
        val typeDir = if (callType == ProcessingBase.CallType.incoming()) {
            "Входящие"
        } else if (callType == ProcessingBase.CallType.outgoing()) {
            "Исходящие"
        } else {
            ""
        }

        // The trimmed storage path gets a fixed per-direction subdirectory appended; other call
        // types write straight into the storage path.
        val dirPath = CallUtils.withTrailingSlash(settings.outputDir.trim()) + typeDir

        val dir = File(dirPath)
        if (!dir.exists() && !dir.mkdirs())
            throw ProcessingBase.ProcessingException(context.getString(R.string.warning_error_creating_directory, dir.absolutePath),
                ProcessingBase.ErrorCode.createDirError())

        // Index 0 is the file name and index 1 the unsanitised contact name, which saveRecording
        // later stores on the record.
        val names = buildFileNames()
        val filePath = CallUtils.withTrailingSlash(dir.absolutePath) + names[0]
        subscriberName = names[1]
        if (filePath == "")
            throw ProcessingBase.ProcessingException(context.getString(R.string.warning_path_to_file_is_empty),
                ProcessingBase.ErrorCode.emptyPathError())
        try {
            // createNewFile returns false when the file is already there, which is reported as a
            // duplicate rather than overwritten.
            val result = File(filePath).createNewFile()
            if (!result)
                throw ProcessingBase.ProcessingException(context.getString(R.string.warning_file_already_exists, filePath),
                    ProcessingBase.ErrorCode.fileExistsError())
        } catch (e: IOException) {
            val p1 = ProcessingBase.ProcessingException(context.getString(R.string.warning_error_creating_file, filePath),
                ProcessingBase.ErrorCode.createFileError())
            // Copies the IOException's stack trace so the error report shows where file creation
            // failed.
            p1.stackTrace = e.stackTrace
            throw p1
        }

        // path without the dot and the three-letter extension
        pathWithoutExtension = filePath.dropLast(4)

        return outputFilePath
    }

    override fun configureRecorder() {
        formatFile = settings.formatFile
        if (callType == ProcessingBase.CallType.incoming()) {
            // For other call types audioSource keeps whatever value it already had.
            audioSource = settings.audioSourceInc
        } else if (callType == ProcessingBase.CallType.outgoing()) {
            audioSource = settings.audioSourceOut
        }
        channelCount = settings.channelCount
        audioEncoder = settings.audioEncoder
        stereoChannel = settings.stereoChannel
        sampleRate = settings.sampleRate
        bitRate = settings.bitRate

        val sBtnTypeFile = formatFile

        // The stored format is compared with trimmed resource keys; a value matching none of them
        // leaves recorderType unchanged.
        when {
            sBtnTypeFile == context.getString(R.string.svTF_AMR_k).trim() -> {
                recorderType = ProcessingBase.RecorderType.AMR
            }
            sBtnTypeFile == context.getString(R.string.svTF_AAC_k).trim() -> {
                recorderType = ProcessingBase.RecorderType.MP4
            }
            sBtnTypeFile == context.getString(R.string.svTF_WAV_k).trim() -> {
                // WAV picks the WAVQ recorder on Android 10 (API 29) and later, and plain WAV
                // below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    recorderType = ProcessingBase.RecorderType.WAVQ
                } else {
                    recorderType = ProcessingBase.RecorderType.WAV
                }
            }
        }
    }

    private fun buildFileNames(): Array<String> {
        val calendar = Calendar.getInstance()
        // Pattern uses the default locale and time zone, giving the bracketed date and time fields
        // of the name.
        val formater_ = SimpleDateFormat("[dd-MM-yyyy]_[HH-mm-ss]")

        val result = Array(2) {""}

        result[1] = CallUtils.getContactName(context, phoneNumber, phoneNumber)

        // characters not allowed in the file name
        val cleanName = result[1]
            .replace("\\","")
            .replace(":","")
            .replace("[", "")
            .replace("]", "")
            .replace("/","")
            .replace("*","")
            .replace("?", "")
            .replace("\"", "")
            .replace("<", "")
            .replace(">", "")
            .replace("|", "")
            .replace("`", "")
            .replace("~", "")
            .replace("_", "")
            .replace(".", "")

        // Produces "[name]_[number]_[dd-MM-yyyy]_[HH-mm-ss].format", where format is the stored
        // file format setting.
        val fileName = StringBuilder()
            .append("[").append(cleanName).append("]").append("_")
            .append("[").append(phoneNumber).append("]").append("_")
            .append(formater_.format(calendar.time)).append(".").append(settings.formatFile).toString()

        result[0] = fileName

        return result
    }

    override fun handleIntent(intent: Intent) {
        // The base class handles the intent first; afterwards a missing or empty number is
        // replaced by the hidden-number label, so contact lookup and file naming get a non-empty
        // value.
        super.handleIntent(intent)
        if (phoneNumber == null || phoneNumber!!.isEmpty()) {
            val hiddenNumber = context.getString(R.string.hidden_number)
            phoneNumber = hiddenNumber
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // saveRecording only runs after the base class has finished its own teardown, and only
        // when a recording was made.
        if (isRecorded)
            saveRecording()
    }

    fun saveRecording() {
        var rec: CallRecord? = null
        try {
            // A null recordItem throws here and is not caught; only a ParseException from building
            // the record ends the save silently.
            val rItem = recordItem!!
            rec = CallRecord(context, 0, rItem.filePath, callType, true)
        } catch (e: ParseException) {
            return
        }
        rec!!.name = subscriberName

        val recordId = CRApplication.getInstance().addRecord(rec)

        val durForDel = settings.durationRecordForDel
        // Conversion truncates, so 5999 ms counts as 5 s. With a threshold of 5, that recording
        // takes the short-record branch.
        val durRec = TimeUnit.MILLISECONDS.toSeconds(rec.durationMs)

        if((durForDel > 0) && (durRec <= durForDel)) {
            CRApplication.getInstance().updateRecord(rec, false)
            CRApplication.getInstance().notifyChanged(true)
        } else {
            if(settings.showDlgSaveRecord) {
                // The dialog is started from the service context, which requires the new-task
                // flag; the other flags keep it out of recents and history.
                val intent2 = Intent(context, SaveRecordDialogActivity::class.java)
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent2.addFlags(Intent.FLAG_FROM_BACKGROUND)
                // The record's own id and the position returned by addRecord are both passed on;
                // the broadcast path sends the same pair.
                intent2.putExtra("EXT_RECORD_ID", rec.id)
                intent2.putExtra("EXT_POS_RECORD_IN_ALL_LIST", recordId)
                context.startActivity(intent2)
            } else
                sendRecordBroadcast(rec.id, recordId)
        }
    }

    private fun sendRecordBroadcast(recordId: Int, position: Int) {
        //Create intent
        val intent = Intent(MainActivity2.newRecordAction())
        intent.putExtra("EXT_RECORD_ID", recordId)
        intent.putExtra("EXT_POS_RECORD_ALL_LIST", position)

        //Send broadcast
        context.sendBroadcast(intent)
    }

    override fun stopProcessing() {
        //Stop service
        service.stopService(Intent(context, service::class.java))
    }
}
