package com.qualara.mobilesdk.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines Column in Table.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * Required: there is no default, so every annotated field must give its column name.
     */
    public String name();

    /**
     * Default type is TEXT
     */
    public String type() default "TEXT";

    /**
     * Fields are ordinary columns unless this is set.
     */
    public boolean isPrimaryKey() default false;

    /**
     * Column is autoincreasing.
     */
    public boolean isAutoincrement() default false;
}
