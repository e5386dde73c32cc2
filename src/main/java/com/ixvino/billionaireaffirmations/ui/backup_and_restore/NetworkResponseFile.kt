/*
 * Plain holder for code, message and data strings, each defaulting to an empty string.
 */
package com.ixvino.billionaireaffirmations.ui.backup_and_restore

class NetworkResponseFile {
    var code: String = ""
    var message: String = ""
    var data: String = ""
}
