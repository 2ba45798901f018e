/*
 * Serializable record of one marked result: score, total, timestamp and topic.
 */
package brinetor.com.cui

import java.io.Serializable

data class Marks (val ID: Int, val Marks: Float, val Total_Marks: Float, val Date_Time: String, val Q_A_Topic: String):Serializable{
}
