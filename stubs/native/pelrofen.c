/* Stand-in for the native audio engine "PelroFen" (a device, not rebuilt). */
#include <jni.h>
