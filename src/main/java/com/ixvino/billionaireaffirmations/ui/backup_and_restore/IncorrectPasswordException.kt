/*
 * Throwable that carries a message and the zip4j ZipException that caused it.
 */
package com.ixvino.billionaireaffirmations.ui.backup_and_restore

import net.lingala.zip4j.exception.ZipException

class IncorrectPasswordException(s: String, e: ZipException) : Throwable(s, e) {
}
