/*
 * Photo or comment author: id, name, and a picture whose nested data holds its URL.
 */
package com.velnenor.moviecreator.rmm.facebook.data.data;

public class User {

    public String id;
    public String name;
    public Picture picture;

    public static class Picture {
        public Data data;
    }

    public static class Data {
        public String url;
    }

}
