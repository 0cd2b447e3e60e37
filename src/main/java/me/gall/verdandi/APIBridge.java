/*
 * Supplies one lazily created implementation for each API interface, loaded by reflection from the
 * me.gall.verdandi.impl package. On its first call, each accessor passes a short class name to
 * instantiate. It then casts the new object to its interface and caches it in a static field, so
 * later calls return the same object. If loading fails, the field stays null and the next call
 * tries again.
 */
package me.gall.verdandi;

public final class APIBridge {

	private static IGraphics graphicsImpl = null;
	private static IControl controlImpl = null;
	private static IDevice deviceImpl = null;
	private static ISocial socialImpl = null;
	private static IPayment paymentImpl = null;
	private static ILogger loggerImpl = null;
	private static ISGP sgpImpl = null;
	private static IApplication applicationImpl = null;

	/**
	 * Builds the full name, so "Graphics" becomes me.gall.verdandi.impl.Graphics, and needs a
	 * public no-argument constructor. Reflection failures become APINotAvailableException. That
	 * exception is checked, so the outer catch passes it, along with anything the constructor
	 * throws, to sneakyThrow.
	 */
	private static Object instantiate(String name) {
		try {
			String clazzName = "me.gall.verdandi.impl." + name;
			try {
				Class<?> implClazz = Class.forName(clazzName);
				return implClazz.newInstance();
			} catch (InstantiationException e) {
				throw new APINotAvailableException(clazzName
						+ " could not be right instantiation. Check if you are using a wrong implements lib jar.", e);
			} catch (IllegalAccessException e) {
				throw new APINotAvailableException(clazzName + " could not be access. Wired...");
			} catch (ClassNotFoundException e) {
				throw new APINotAvailableException(clazzName
						+ " is not found in the classpath. Check if the lib jar is right included and imported.");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static IGraphics graphics() {
		if (graphicsImpl == null) {
			// A class that does not implement IGraphics fails here with ClassCastException, after
			// instantiate has returned.
			graphicsImpl = (IGraphics) instantiate("Graphics");
		}
		return graphicsImpl;
	}
	
	public static IControl control() {
		if (controlImpl == null) {
			controlImpl = (IControl) instantiate("Control");
		}
		return controlImpl;
	}
	
	public static IDevice device() {
		if (deviceImpl == null) {
			deviceImpl = (IDevice) instantiate("Device");
		}
		return deviceImpl;
	}
	
	public static ISocial social() {
		if (socialImpl == null) {
			socialImpl = (ISocial) instantiate("Social");
		}
		return socialImpl;
	}	
	
	public static ILogger logger() {
		if (loggerImpl == null) {
			loggerImpl = (ILogger) instantiate("Logger");
		}
		return loggerImpl;
	}
	
	public static IPayment payment() {
		if (paymentImpl == null) {
			paymentImpl = (IPayment) instantiate("Payment");
		}
		return paymentImpl;
	}
	
	public static IApplication application() {
		if (applicationImpl == null) {
			applicationImpl = (IApplication) instantiate("Application");
		}
		return applicationImpl;
	}
	
	public static ISGP sgp() {
		if (sgpImpl == null) {
			sgpImpl = (ISGP) instantiate("SGP"); 
		}
		return sgpImpl;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and erased at runtime, so the
		// original throwable passes through unchanged; the return type only lets callers write
		// throw.
		throw (T) thrown;
	}
}
