/*
 * Serializable record of one GDBS item, read by the adapter for its title, start date and status.
 */
package brinetor.com.cui

import java.io.Serializable

data class GDBS(val ID:Int,val OfferedCourseId:Int,val GDBTitle:String,val Topic:String,val TotalMarks:Int,val DisplayStartDate:String,
                       val DisplayEndDate:String,val PostedOnDate:String,
                       val ObtainedMarks:Int,val IsSubmittedByStudent:Boolean,val Status:String):Serializable
