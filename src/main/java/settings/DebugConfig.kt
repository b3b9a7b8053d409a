package settings

/** Whether image compression logs what it does and prints the stack of a failure. */
object DebugConfig {
    var showLog = false
}
