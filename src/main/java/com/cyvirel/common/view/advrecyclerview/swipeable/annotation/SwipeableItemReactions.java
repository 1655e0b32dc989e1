/*
 * Empty marker annotation kept only in source, so it never reaches compiled classes.
 */
package com.cyvirel.common.view.advrecyclerview.swipeable.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SwipeableItemReactions {
}
