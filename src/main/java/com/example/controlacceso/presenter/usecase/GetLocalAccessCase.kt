/*
 * Looks up a stored access by entry code, returning null when none is stored.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.AccessDatabase

class GetLocalAccessCase(private val database: AccessDatabase) {

    operator fun invoke(code: String): Access? = database.access(code)
}
