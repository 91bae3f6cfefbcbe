/*
 * Retrofit calls whose full address is passed in at call time: a version list, the variants and
 * asset URLs of one version, and the raw firmware bytes as a ResponseBody.
 */
package com.bravelio.jams.service

import com.bravelio.jams.service.response.FirmwareResponse
import com.bravelio.jams.service.response.FirmwareVersionInfoResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface FirmwareService {
    @GET
    fun getLatestFirmwareVersions(@Url url: String): Call<FirmwareResponse>

    @GET
    fun getFirmwareVersionInfo(@Url url: String): Call<FirmwareVersionInfoResponse>

    @GET
    fun downloadFirmware(@Url url: String): Call<ResponseBody>
}
