package brinetor.com.cui

/**
 * Complete address on its own port; changing API_URL.baseURL leaves it untouched.
 */
val annURL = "http://campus-portal.example:8088/api/ISB/Announcement/GetAnnouncement"
