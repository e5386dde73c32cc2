/*
 * Holds the three time-of-day reminder type strings as companion constants.
 */
package com.ixvino.billionaireaffirmations.ui.reminders.time

class RemainderTimeType {
    companion object {
        val MORNING = "morning"
        val AFTERNOON = "afternoon"
        val NIGHT = "night"
    }
}
