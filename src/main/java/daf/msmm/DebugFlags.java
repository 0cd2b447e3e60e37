/*
 * Compile-time debug switch; it is false, so branches guarded by DEBUG never run.
 */
package daf.msmm;

public final class DebugFlags {
	public static final boolean DEBUG = false;
}
