/* Stand-in for PassGuard's native library (libPassGuard.so): empty, so that System.loadLibrary("PassGuard") loads
 * on the host; the stand-in field (cn.passguard.PassGuardEdit) needs no native code. Built by the pom with gcc. */
int passguard_stand_in;
