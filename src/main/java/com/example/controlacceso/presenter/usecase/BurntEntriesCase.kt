package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.AccessDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class BurntEntriesCase(private val database: AccessDatabase) {

    /**
     * The number of accesses now in, read again after each write.
     */
    operator fun invoke(): Flow<Int> = database.changes.map { database.countIn() }
}
