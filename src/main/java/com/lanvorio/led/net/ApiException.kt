/*
 * Error that carries an HTTP status code along with its message text.
 */
package com.lanvorio.led.net

class ApiException(val code: Int, msg: String) : Exception(msg)
