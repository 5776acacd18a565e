/*
 * Loads /system/build.prop into a Properties table once, at construction, and answers lookups from
 * that snapshot. newInstance is the only way to build one and passes any read failure on to the
 * caller.
 */
package com.velravia.evalet.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The system properties file /system/build.prop.
 */
public class BuildProperties {

    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        FileInputStream in = new FileInputStream(new File("/system/build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    /** Throws IOException when the file cannot be read. */
    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    /**
     * Missing keys yield defaultValue; later changes to the file are not seen.
     */
    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }
}
