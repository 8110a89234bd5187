/*
 * 平台替身：平台 SDK 的内部标记注解，此处只作标记，没有行为。
 */
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface SdkInternal {
}
