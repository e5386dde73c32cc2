/*
 * Plain record of one backup entry; every field defaults to an empty string.
 */
package com.ixvino.billionaireaffirmations.ui.backup_and_restore

class Backup {
    var id: String = ""
    var email: String = ""
    var file_id: String = ""
    var folder_id: String = ""
    var file_name: String = ""
    var date_time: String = ""
}
