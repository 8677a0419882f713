/*
 * Wraps a JSON string in an immutable Serializable holder so it can be serialized.
 */
package kr.co.solmeno;

import java.io.Serializable;

public class MyJsonObject implements Serializable {

    public final String json;

    public MyJsonObject(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
