/*
 * Event posted on the default EventBus; type names it, e.g. "live".
 */
package com.ralnoto.wisdomtree.signin;

public class EventBusBean {

    public  String type;
    public EventBusBean(String type){
        this.type=type;
    }
}
