/*
 * Runtime, inherited type annotation that names a presenter class, so a subclass of an annotated
 * fragment creates the same presenter.
 */
package com.cyvirel.mvp.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the presenter class a fragment creates.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresPresenter {
    Class<?> value();
}
