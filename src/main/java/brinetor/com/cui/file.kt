/*
 * Holds a file's data and name as strings; Serializable permits Java object serialization.
 */
package brinetor.com.cui

import java.io.Serializable

data class file(val FileData:String, val FileName:String):Serializable
