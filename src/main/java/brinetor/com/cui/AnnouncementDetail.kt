/*
 * Models a Serializable list of announcements, each carrying heading and detail text, display
 * start and end dates, status flags and sender.
 */
package brinetor.com.cui

import java.io.Serializable

data class AnnouncementDetail(val AnnouncementDetail: List<Announce>) : Serializable {
    data class Announce(val IsNewAnnouncment: Boolean, val Heading: String, val Detail: String, val DisplayStartDate: String, val DisplayEndDate: String, val IsActive: Boolean, val ToStudent: String, val Sentby: String) : Serializable
}
