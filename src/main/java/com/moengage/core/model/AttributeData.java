/*
 * One attribute as the cache stores it: its name, its value as text, a type name and a timestamp.
 * Only the value can change after construction; name, type and timestamp are final.
 */
package com.moengage.core.model;

public class AttributeData {
    private final String name;
    private String value;
    private final String type;
    private final long timestamp;

    public AttributeData(String name, String value, String type, long timestamp) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "AttributeData{name='" + name + "', value='" + value + "', type='" + type
                + "', timestamp=" + timestamp + "}";
    }
}
