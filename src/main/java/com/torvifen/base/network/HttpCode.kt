/*
 * Pairs server result codes with messages and maps raw integer codes back to entries. Lookup
 * through code() recognizes only three values and turns every other code into ERROR.
 */
package com.torvifen.base.network

enum class HttpCode(val code: Int, val message: String) {

    SUCCESS(200, "success"),
    TOKEN_EXPIRED(201, "token is expired"),
    TOKEN_EMPTY(202, "token is empty"),
    OPEN_ID_EMPTY(203, "openid is empty"),
    PACKAGE_EMPTY(204, "app Package name is empty"),
    PARAMS_ERROR(205, "parameter is error"),
    DECISION_ID_NOT_EXIST(206, "decision id is not exist"),
    TIMESTAMP_EMPTY(401, "timestamp is empty"),
    TIMESTAMP_EXPIRED(402, "timestamp is expired"),
    SIGNATURE_ERROR(403, "signature is error"),
    SERVER_INTERAL_ERROR(500, "server internal error"),
    ERROR(1000, "error"),
    TIME_OUT_ERROR(1001, "request is timeout"),
    ;

    companion object {
        /**
         * For example, code(201) returns ERROR rather than TOKEN_EXPIRED, because only 200, 402
         * and 1001 have their own branches.
         */
        fun code(code: Int): HttpCode {
            return when (code) {
                SUCCESS.code -> SUCCESS
                TIMESTAMP_EXPIRED.code -> TIMESTAMP_EXPIRED
                TIME_OUT_ERROR.code -> TIME_OUT_ERROR
                else -> ERROR
            }
        }
    }

    /**
     * Ignores the entry it is called on and compares the argument with a fixed constant, so every
     * entry gives the same answer.
     */
    fun isSuccess(code: Int): Boolean {
        return code == SUCCESS.code
    }

    fun isExpired(code: Int): Boolean {
        return code == TOKEN_EXPIRED.code
    }
}
