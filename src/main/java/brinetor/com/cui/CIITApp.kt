/*
 * String extensions that parse a timestamp of the form yyyy-MM-dd'T'HH:mm:ss into a display date,
 * throwing ParseException when the text does not match.
 */
package brinetor.com.cui

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

@Throws(ParseException::class)
fun String.formattedDate(): String{
    val date: Date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(this)
    return SimpleDateFormat("EEE, d MMM yyyy").format(date)
}
/**
 * Produces the numeric dd/MM/yyyy form that the assignment rows show.
 */
fun String.formattedDate1(): String{
    val date: Date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(this)
    return SimpleDateFormat("dd/MM/yyyy").format(date)
}
