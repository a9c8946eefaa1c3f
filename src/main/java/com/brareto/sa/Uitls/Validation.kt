/*
 * Three field checks: blank text, a password shorter than six characters, and a confirmation that
 * differs from the password.
 */
package com.brareto.sa.Uitls

import android.widget.EditText

/**
 * Each check shows its error on the field and returns true when the field is invalid.
 */
object Validation {

    private const val PASSWORD_MIN_LENGTH = 6

    fun checkEditTextError(editText: EditText, error: String): Boolean {
        // Trimming means input made only of whitespace counts as empty.
        if (editText.text.toString().trim().isEmpty()) {
            editText.error = error
            editText.requestFocus()
            return true
        }
        return false
    }

    fun checkPasswordLength(editText: EditText, error: String): Boolean {
        // The length is not trimmed: "12345" (5) fails, while "123456" and six spaces both pass.
        if (editText.text.toString().length < PASSWORD_MIN_LENGTH) {
            editText.error = error
            editText.requestFocus()
            return true
        }
        return false
    }

    fun validateConfirm_Password(password: EditText, confirm: EditText, error: String): Boolean {
        // Exact comparison, including case and spaces; the error is set on the confirmation field,
        // not on the password field.
        if (password.text.toString() != confirm.text.toString()) {
            confirm.error = error
            confirm.requestFocus()
            return true
        }
        return false
    }
}
