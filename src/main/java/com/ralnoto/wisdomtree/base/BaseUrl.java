/*
 * Base class that gives subclasses an empty string map, created in the constructor.
 */
package com.ralnoto.wisdomtree.base;

import java.util.HashMap;

public class BaseUrl {
    protected  HashMap<String,String>hashMap;

    public BaseUrl(){
        if (hashMap==null){
            hashMap=new HashMap<>();
        }
    }
}
