/*
 * Keeps the application context in a companion property, which is set when the application is
 * created.
 */
package brinetor.com.cui

import android.app.Application
import android.content.Context

class MyApplication : Application(){

    override fun onCreate() {
        super.onCreate()
        appContext = getApplicationContext()
    }

    companion object {
        var appContext: Context? = null
            private set
    }
}
