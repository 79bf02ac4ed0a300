package com.socialapplibrary.core.entity;

import java.util.ArrayList;

/**
 * An object stored as one table row.
 */
public interface DatabaseObject {

    /**
     * @return the row's values, in the order of the class's column names
     */
    ArrayList<Object> getSerializedProperties();
}
