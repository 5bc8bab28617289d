// Stand-in for the Android support library's android.support.annotation.NonNull (not served by any
// registry reached here): a marker annotation with no behaviour.
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
