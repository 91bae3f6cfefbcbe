package com.bravelio.jams.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.preference.PreferenceManager
import android.util.Log

import com.bravelio.jams.models.FirmwareVersion
import com.bravelio.jams.service.FirmwareService
import com.bravelio.jams.service.response.FirmwareResponse
import com.bravelio.jams.service.response.FirmwareVersionInfoResponse
import com.bravelio.jams.utils.Constants
import com.bravelio.jams.utils.FileUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FirmwareViewModel(application: Application) : AndroidViewModel(application) {

    var error = MutableLiveData<String>()
    var firmwareVersion = MutableLiveData<FirmwareVersion>()

    companion object {
        const val TAG = "FirmwareViewModel"

        const val VERSION_NAME = "versionName"
        const val VERSION_FIRMWARE_URL = "VERSION_FIRMWARE_URL"

        // Uses the last file listed in the firmware asset folder and drops ".zip" from its name;
        // an empty or missing folder throws here.
        private fun getEmbeddedFirmwareVersion(context: Context): FirmwareVersion {
            val embeddedFirmwareFiles = context.resources.assets.list(Constants.FIRMWARE_FOLDER)
            val embeddedFilename = embeddedFirmwareFiles?.lastOrNull()
            val embeddedName = embeddedFilename?.replace(".zip", "")
            val embeddedVersion = FirmwareVersion(embeddedName!!)
            embeddedVersion.isEmbedded = true
            return embeddedVersion
        }

        // A saved download wins only when it is strictly newer than the embedded firmware. An
        // equal or older saved version, or none at all, gives the embedded one.
        fun getLatestFirmwareVersion(context: Context): FirmwareVersion {
            val embeddedVersion = getEmbeddedFirmwareVersion(context)
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val versionName = sharedPreferences.getString(VERSION_NAME, null)
            val versionUrl = sharedPreferences.getString(VERSION_FIRMWARE_URL,
                    null)
            if (versionName != null) {
                val downloadedVersion = FirmwareVersion(versionName)
                downloadedVersion.firmwareUrl = versionUrl
                if (downloadedVersion.isNewerThan(embeddedVersion)) {
                    return downloadedVersion
                }
            }
            return embeddedVersion
        }

        // Embedded firmware is copied out of assets on first use so every version is read from
        // filesDir. A downloaded version's path is returned without checking that the file exists.
        fun getFirmwareFile(context: Context, firmwareVersion: FirmwareVersion): File {
            val filesDir = context.filesDir
            val fileName = "${firmwareVersion.name}.zip"

            val versionFile = File(filesDir, fileName)

            if (firmwareVersion.isEmbedded && !versionFile.exists())
                FileUtils.copyAssetToFileSystem(context, "${Constants.FIRMWARE_FOLDER}${File.separator}$fileName")

            return versionFile
        }
    }

    /**
     * Errors reach the error LiveData only from this list request. The info and image steps below
     * run with no callbacks, so their failures are silent.
     */
    fun updateLatestFirmwareVersion() {
        val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://cms-api.firmware-host.example/api/v1/products/specdrums/content_packs/nordic_main_app_ota/versions/")
                .build()
        val firmwareService = retrofit.create(FirmwareService::class.java)
        val call = firmwareService.getLatestFirmwareVersions(Constants.FIRMWARE_VERSION_URL)
        call.enqueue(object : Callback<FirmwareResponse> {

            override fun onFailure(call: Call<FirmwareResponse>, t: Throwable) {
                error.postValue(t.localizedMessage)
            }

            override fun onResponse(call: Call<FirmwareResponse>, response: Response<FirmwareResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        var latestFirmwareVersion: FirmwareVersion? = null
                        // Null entries are skipped. An empty or missing list leaves
                        // latestFirmwareVersion null and takes the else branch.
                        for (version in body.versions.orEmpty().filterNotNull()) {
                            val firmwareVersion = FirmwareVersion(version)
                            if (latestFirmwareVersion == null || firmwareVersion.isNewerThan(latestFirmwareVersion)) {
                                latestFirmwareVersion = firmwareVersion
                            }
                        }
                        // If nothing newer is listed, the call with defaults re-checks the current
                        // version. It returns at once for embedded firmware, and otherwise makes
                        // sure its image file is present.
                        if (latestFirmwareVersion != null &&
                                latestFirmwareVersion.isNewerThan(getLatestFirmwareVersion(getApplication()))) {
                            downloadLatestFirmwareInfo(null, null, latestFirmwareVersion)
                        } else {
                            downloadLatestFirmwareInfo(null, null)
                        }
                    }
                } else {
                    error.postValue(response.message())
                }

            }

        })
    }

    /**
     * commit() writes synchronously, so getLatestFirmwareVersion sees this version as soon as the
     * call returns.
     */
    fun saveLatestVersion(version: FirmwareVersion) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication())
        val editor = sharedPreferences.edit()
        editor.putString(VERSION_NAME, version.name)
        editor.putString(VERSION_FIRMWARE_URL, version.firmwareUrl)
        editor.commit()
    }

    /**
     * The default is evaluated per call and picks up the latest saved or embedded version.
     * Embedded firmware already ships in assets, so nothing is fetched.
     */
    fun downloadLatestFirmwareInfo(onSuccess: (() -> Unit)?, onError: ((Error) -> Unit)?,
                                   latestVersion: FirmwareVersion = getLatestFirmwareVersion(getApplication())) {

        if (latestVersion.isEmbedded) {
            onSuccess?.invoke()
            return
        }
        val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://cms-api.firmware-host.example/api/v1/products/specdrums/content_packs/nordic_main_app_ota/versions/")
                .build()
        val firmwareService = retrofit.create(FirmwareService::class.java)
        val call = firmwareService.getFirmwareVersionInfo(java.lang.String
                .format(Constants.firmwareVersionInfoUrl, latestVersion.name))
        call.enqueue(object : Callback<FirmwareVersionInfoResponse> {

            override fun onFailure(call: Call<FirmwareVersionInfoResponse>, t: Throwable) {
                onError?.invoke(Error())
            }

            override fun onResponse(call: Call<FirmwareVersionInfoResponse>, response: Response<FirmwareVersionInfoResponse>) {
                val body = response.body()
                // Only the first asset of the first variant is used. A missing body, variant or
                // asset is reported as an error.
                val firmwareUrl = body?.variants?.firstOrNull()?.assets?.firstOrNull()?.url
                if (firmwareUrl != null) {
                    // The URL is set before the download and saved with the version, so a later
                    // download can reuse it.
                    latestVersion.firmwareUrl = firmwareUrl
                    downloadLatestFirmwareImage(latestVersion, {
                        // Saving only after the image succeeds keeps preferences from naming a
                        // version whose file was never written.
                        saveLatestVersion(latestVersion)    // offered once its file exists
                        onSuccess?.invoke()
                    }, {
                        onError?.invoke(it)
                    })
                } else {
                    onError?.invoke(Error())
                }
            }

        })
    }

    fun downloadLatestFirmwareImage(version: FirmwareVersion, onSuccess: (() -> Unit), onError: ((Error) -> Unit)) {
        val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://cms-api.firmware-host.example/api/v1/products/specdrums/content_packs/nordic_main_app_ota/versions/")
                .build()
        // A file with the version's name counts as already downloaded, and no size or content
        // check is made.
        if (firmwareVersionExists(version)) {
            onSuccess()
        } else {
            val firmwareService = retrofit.create(FirmwareService::class.java)
            val url = version.firmwareUrl
            // With no URL, neither callback is invoked.
            if (url != null) {
                val call = firmwareService.downloadFirmware(url)
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            response.body()?.let {
                                if (writeResponseBodyToDisk(version, it)) onSuccess() else onError(Error())
                            }
                        } else {
                            onError (Error())
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        onError(Error())
                    }

                })
            }
        }
    }

    private fun firmwareVersionExists(firmwareVersion: FirmwareVersion): Boolean {
        val filesDir = this.getApplication<Application>().filesDir
        val fileName = "${firmwareVersion.name}.zip"

        val versionFile = File(filesDir, fileName)
        return versionFile.exists()
    }

    private fun writeResponseBodyToDisk(firmwareVersion:FirmwareVersion, body: ResponseBody) : Boolean {
        try {
            val filesDir = this.getApplication<Application>().filesDir
            val fileName = "${firmwareVersion.name}.zip"

            val destinationFile = File(filesDir, fileName)

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val buffer = ByteArray(4096)

                // This can be -1 when the server sends no length. It is only logged here.
                val fileSize = body.contentLength()
                var fileSizeDownloaded = 0L

                inputStream = body.byteStream()
                outputStream = FileOutputStream(destinationFile)

                while (true) {
                    val read = inputStream.read(buffer)

                    if (read == -1) {
                        break
                    }
                    outputStream.write(buffer, 0, read)

                    fileSizeDownloaded += read.toLong()

                    Log.d(TAG, "file download: $fileSizeDownloaded of $fileSize")
                }

                outputStream.flush()

                return true
            } catch (e: IOException) {
                // A partial file is deleted so firmwareVersionExists does not mistake it for a
                // finished download.
                destinationFile.delete()
                return false
            } finally {
                inputStream?.close()

                outputStream?.close()
            }
        } catch (e: IOException) {
            // This also catches failures while closing the streams, which turn an otherwise
            // completed write into false.
            return false
        }

    }
}
