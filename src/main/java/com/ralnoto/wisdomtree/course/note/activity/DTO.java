/*
 * Serializable holder for one data item: its type, interface id, name, url, size and file suffix,
 * all kept as strings.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import java.io.Serializable;

public class DTO implements Serializable {
    private static final long serialVersionUID = 1L;


    public String dataType;
    public String interfaceDataId;
    public String name;
    public String url;
    public String size;
    public String suffix;
}
