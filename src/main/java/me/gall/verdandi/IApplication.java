/*
 * Queries about the running application and installed packages: package and permission checks,
 * signature, package name, version and display name.
 */
package me.gall.verdandi;

/**
 * APIs related to the application.
 *
 */
public interface IApplication {
	public abstract boolean isPackageInstalled(String packageName);
	public abstract boolean hasPermission(String permission);
	public abstract String getAppSignature();
	public abstract String getPackageName();
	public abstract String getVersionName();
	public abstract int getVersionCode();
	public abstract String getAppName();
}
