/*
 * Pairs a name with an optional payload object. The one-argument constructor leaves the payload
 * null until setObject is called.
 */
package com.zenletor.noteflash2;

public class Notification {
    private String name;
    private Object object;

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Notification(String name,Object object){
        this.name = name;
        this.object = object;
    }

    public Notification(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
