/*
 * Serializable wrapper carrying a list of GDBS records in GDBDetail.
 */
package brinetor.com.cui

import java.io.Serializable

data class GDBDetails(val GDBDetail:List<GDBS>):Serializable
