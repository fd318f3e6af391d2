/*
 * Stand-in for the native pjsip stack (libSip.so). The real library cannot be had here: this one is
 * empty, so that PjSipService.tryToLoadStack's System.loadLibrary("Sip") succeeds and the Java
 * stand-in classes in stubs/org/pjsip/pjsua do the work.
 */
