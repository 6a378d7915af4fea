/*
 * Stores the sign-up agreements as one JSON string in a private preferences file.
 */
package via.rider.repository

import android.content.Context
import via.rider.frontend.entity.rider.configurations.Agreement
import via.rider.infra.frontend.BaseRequest

/** The sign-up agreements, kept for the screens after sign-up. */
class AgreementsSharedPrefs private constructor(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("agreements", Context.MODE_PRIVATE)

    fun setAgreementsData(agreements: List<Agreement>) {
        preferences.edit().putString("agreements", BaseRequest.MAPPER.writeValueAsString(agreements)).apply()
    }


    companion object {
        /**
         * Each call builds a new instance over the same preferences file, so the state lives in
         * the file and not in the object.
         */
        fun getInstance(context: Context) = AgreementsSharedPrefs(context)
    }
}
