/*
 * Holds one app version record, with its publish, gray, force and renewal flags and a forced
 * minimum version number.
 */
package org.velsatia.eticket.data

/**
 * Every property has a default, so Version() builds an empty record with zero numbers and false
 * flags.
 */
data class Version(
        val id: Int = 0,
        val name: String = "",
        val category: String = "",
        val version: Int = 0,
        val packageUrl: String = "",
        val isPublish: Boolean = false,
        val isRenewal: Boolean = false,
        val isGray: Boolean = false,
        val isForce: Boolean = false,
        val forceVersion: Int = 0,
        val info:String="",
        val createdAt: String = "",
        val updatedAt: String = ""
) {

    /**
     * Lists all thirteen properties in declaration order.
     */
    override fun toString(): String {
        return "Version(id=$id, name=$name, category=$category, version=$version, packageUrl=$packageUrl, isPublish=$isPublish, isRenewal=$isRenewal, isGray=$isGray, isForce=$isForce, forceVersion=$forceVersion, info=$info, createdAt=$createdAt, updatedAt=$updatedAt)"
    }
}
