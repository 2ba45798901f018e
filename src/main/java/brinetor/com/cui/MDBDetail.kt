/*
 * Gson target for the list reply: JSON keys map to fields by name, and Serializable lets these
 * objects be passed in intents.
 */
package brinetor.com.cui

import java.io.Serializable

data class MDBDetail(val MDBDetail: List<MDB>) : Serializable {

    data class MDB(val ID : Int,
                   val OfferedCourseId : Int,
                   val Topic: String,
                   val DisplayStartDate: String,
                   val DisplayEndDate : String,
                   val Graded  : String,
                   val Status : String) : Serializable


}
