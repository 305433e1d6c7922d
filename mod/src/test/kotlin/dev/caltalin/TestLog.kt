/*
 * An SLF4J service provider for tests. Its loggers ignore trace, debug and info, and append each
 * warn or error message, formatted with its arguments, to one shared list. Every logger writes to
 * the companion's list, so lines gather from the whole JVM run, whichever logger name produced
 * them.
 */
package dev.caltalin

import java.util.concurrent.CopyOnWriteArrayList
import org.slf4j.ILoggerFactory
import org.slf4j.Marker
import org.slf4j.event.Level
import org.slf4j.helpers.BasicMarkerFactory
import org.slf4j.helpers.LegacyAbstractLogger
import org.slf4j.helpers.MessageFormatter
import org.slf4j.helpers.NOPMDCAdapter
import org.slf4j.spi.SLF4JServiceProvider

/** The tests' logging: what the mod logs at warning level or above is kept, as "LEVEL message", for the tests to read. */
class TestLog : SLF4JServiceProvider {
    /**
     * Creates a new Logger on every call, each one keeping its name.
     */
    private val factory = ILoggerFactory { name -> Logger(name) }

    override fun getLoggerFactory() = factory
    override fun getMarkerFactory() = BasicMarkerFactory()
    override fun getMDCAdapter() = NOPMDCAdapter()
    /**
     * The SLF4J API version this provider declares to the binding lookup.
     */
    override fun getRequestedApiVersion() = "2.0.99"
    override fun initialize() {}

    private class Logger(name: String) : LegacyAbstractLogger() {
        init { this.name = name }

        override fun isTraceEnabled() = false
        override fun isDebugEnabled() = false
        override fun isInfoEnabled() = false
        override fun isWarnEnabled() = true
        override fun isErrorEnabled() = true
        override fun getFullyQualifiedCallerName(): String? = null
        override fun handleNormalizedLoggingCall(level: Level, marker: Marker?, pattern: String?, arguments: Array<out Any?>?, throwable: Throwable?) {
            // Placeholders are filled from the arguments and the throwable is dropped: pattern
            // "slot {} empty" at WARN with argument 3 records "WARN slot 3 empty".
            lines += "$level ${MessageFormatter.basicArrayFormat(pattern, arguments)}"
        }
    }

    companion object {
        /**
         * Copy-on-write, so logging threads can append while a test iterates the list.
         */
        val lines = CopyOnWriteArrayList<String>()
    }
}
