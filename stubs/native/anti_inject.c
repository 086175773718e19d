/* Plain stand-in for the app's native anti-injection library (libanti_inject.so), which
 * MyApplication loads with System.loadLibrary. The Java side calls none of its functions;
 * loading it is all the app needs. */
int anti_inject_loaded(void) { return 1; }
