/*
 * Activity subclass that adds nothing; all behaviour comes from MeteoroidActivity.
 */
package daf.msmm;

import org.meteoroid.core.MeteoroidActivity;

public class AppActivity extends MeteoroidActivity {
}
