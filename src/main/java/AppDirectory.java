/*
 * Decides once, when the class loads, where app files live and whether Android classes are
 * present. The static initializer probes for an Android class and, if it exists, finds the host
 * activity by reflection. getAppDir and isAndroid only read what the initializer stored.
 */
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppDirectory
{
  static boolean hasAndroid;
  static File appDir;
  
  // On Android use the activity's files directory, otherwise the emulator's folder
  static
  {
	    try {
	        Class.forName("android.content.OperationApplicationException");
	        hasAndroid = true;
	        try {
					Class hostClass = Class.forName("org.meteoroid.core.l");
					Object activity;
					Method getActivity = hostClass.getMethod("getActivity");
					// If one of the caught reflection exceptions occurs, its trace is printed and
					// appDir stays null while hasAndroid remains true.
					activity = getActivity.invoke(null);
					
					Method getFilesDir = activity.getClass().getMethod("getFilesDir");
					appDir = (File) getFilesDir.invoke(activity);
					appDir = new File(appDir, "App");
					appDir.mkdir();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
	    } catch (ClassNotFoundException e) {
	        hasAndroid = false;
			appDir = new File("Y:/KEmulator_1.0/file/App");
			appDir.mkdirs();
	    }
  }
  
  
  public static File getAppDir()
  {
    return appDir;
  }
  
  public static boolean isAndroid()
  {
    return hasAndroid;
  }
}
