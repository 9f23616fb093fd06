package com.example.controlacceso.presenter.usecase

import android.util.Log
import com.example.controlacceso.local.db.AccessDatabase
import com.example.controlacceso.remote.TicketApi
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.util.CAPreferences
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONException

class GetEnablementsCase(
    private val api: TicketApi,
    private val database: AccessDatabase,
    private val preferences: CAPreferences
) {

    /**
     * Downloads the enablements and the accesses of all of them, stores them with the time of the
     * sync, and emits the stored enablements; those stored before when the server can't be read.
     */
    operator fun invoke(): Flow<List<HabilitacionControlResponse>> = flow {
        try {
            val enablements = api.enablements()
            database.saveSync(enablements, api.accesses(), preferences.deviceId)
            preferences.setUpdated(System.currentTimeMillis())
        } catch (e: IOException) {
            Log.w("GetEnablementsCase", "Sync failed", e)
        } catch (e: JSONException) {
            Log.w("GetEnablementsCase", "Sync failed", e)
        }
        emit(database.enablements())
    }.flowOn(Dispatchers.IO)

    fun single(id: Long): HabilitacionControlResponse = database.enablement(id)
}
