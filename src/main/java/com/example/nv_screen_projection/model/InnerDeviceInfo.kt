/*
 * Holds a device's address, name and PIN fields and exports them as a string-keyed map; equality
 * and hashing use only the ip.
 */
package com.example.nv_screen_projection.model

data class InnerDeviceInfo(
    val ip: String,
    val deviceName: String,
    val isPinCodeNeeds: String,
    val pinCode: String?
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "ip" to ip,
        "deviceName" to deviceName,
        "isPinCodeNeeds" to isPinCodeNeeds,
        "pinCode" to pinCode
    )

    /**
     * Two entries with the same ip but a different name or PIN are equal, so a set keeps only one
     * of them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InnerDeviceInfo

        if (ip != other.ip) return false

        return true
    }

    override fun hashCode(): Int {
        return ip.hashCode()
    }
}
