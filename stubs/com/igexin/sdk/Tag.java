// Stand-in for the Getui push SDK: no push server is reached; registration gives this install a client id, pushes come only as broadcasts the run sends.
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
