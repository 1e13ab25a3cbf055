/*
 * Opens a classpath resource as a stream, via the system class loader if this class has none, else
 * through a Firebase Performance-instrumented, uncached URL connection; missing resources give
 * null.
 */
package resource

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.InputStream
import java.net.URLConnection

class ResourceLoader {

    fun openResourceStream(path: String) : InputStream? {
        val classLoader: ClassLoader = ResourceLoader::class.java.classLoader
            ?: return ClassLoader.getSystemResourceAsStream(path)
        val url = classLoader.getResource(path) ?: return null
        val urlConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
        urlConnection.useCaches = false
        return urlConnection.getInputStream()
    }
}
